/*
 * Builds a dialog anchored to the bottom of the screen. Its year wheel lists years from the
 * current one, its day wheel lists every day of the chosen year, and its hour and minute wheels
 * start at 00. Wheel positions are plain indexes: the year index is added to firstYear, and
 * selectedDay turns the day index into a date by counting from January 1. Turning the year wheel
 * refills the day wheel through fillDays. Either button closes the dialog, and only the confirm
 * button calls back with the formatted time.
 */
package com.nordatec.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lordemex.channel.view.citywheel.adapter.AbstractWheelTextAdapter;
import com.lordemex.channel.view.citywheel.callback.OnWheelChangedListener;
import com.lordemex.channel.view.citywheel.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A bottom dialog with four wheels (year, day of that year, hour, minute) set to now. Confirming
 * answers the chosen time as "yyyy-MM-dd HH:mm".
 */
public class DateChooseWheelViewDialog implements View.OnClickListener {

    public interface DateChooseInterface {
        /** longTimeChecked: this dialog offers no "long term" choice, so always false. */
        void getDateTime(String time, boolean longTimeChecked);
    }

    /**
     * Ordered from Sunday so that DAY_OF_WEEK - 1 indexes it.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final Context context;
    private final DateChooseInterface dateChooseInterface;
    /**
     * Taken once at construction; year wheel item i stands for firstYear + i.
     */
    private final int firstYear;
    private final Dialog dialog;
    private final TextView titleTv;
    private final WheelView yearWv, dateWv, hourWv, minuteWv;

    /**
     * @param yearCount how many years the year wheel offers, from this year on
     */
    public DateChooseWheelViewDialog(Context context, DateChooseInterface dateChooseInterface, int yearCount) {
        this.context = context;
        this.dateChooseInterface = dateChooseInterface;
        Calendar now = Calendar.getInstance();
        firstYear = now.get(Calendar.YEAR);

        dialog = new Dialog(context, R.style.DialogFullScreen);
        dialog.setContentView(R.layout.dialog_date_choose);
        titleTv = (TextView) dialog.findViewById(R.id.title_tv);
        yearWv = (WheelView) dialog.findViewById(R.id.year_wv);
        dateWv = (WheelView) dialog.findViewById(R.id.date_wv);
        hourWv = (WheelView) dialog.findViewById(R.id.hour_wv);
        minuteWv = (WheelView) dialog.findViewById(R.id.minute_wv);
        dialog.findViewById(R.id.close_btn).setOnClickListener(this);
        dialog.findViewById(R.id.sure_btn).setOnClickListener(this);

        List<String> years = new ArrayList<>();
        // A zero or negative yearCount still gives one year; a count of 3 gives the current year
        // and the next two.
        for (int i = 0; i < Math.max(1, yearCount); i++) {
            years.add((firstYear + i) + "年");
        }
        yearWv.setViewAdapter(new TextAdapter(context, years));
        // Must run after the year adapter is set, since it reads the year wheel's index, and
        // before dateWv.setCurrentItem below.
        fillDays();
        hourWv.setViewAdapter(new TextAdapter(context, numbers(24, "时")));
        minuteWv.setViewAdapter(new TextAdapter(context, numbers(60, "分")));

        // DAY_OF_YEAR starts at 1 while wheel items start at 0; hour and minute items equal their
        // values because numbers() starts at 00.
        dateWv.setCurrentItem(now.get(Calendar.DAY_OF_YEAR) - 1);
        hourWv.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
        minuteWv.setCurrentItem(now.get(Calendar.MINUTE));
        yearWv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                fillDays();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.bottomAnim);
        }
    }

    public void setDateDialogTitle(String title) {
        titleTv.setText(title);
    }

    public void showDateChooseDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissed for both buttons before any callback runs.
        dialog.dismiss();
        if (v.getId() == R.id.sure_btn && dateChooseInterface != null) {
            Calendar c = selectedDay();
            // MONTH is zero-based, hence the + 1; e.g. year index 0, day index 0, hour 9 and
            // minute 5 give "<firstYear>-01-01 09:05".
            String time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), hourWv.getCurrentItem(),
                    minuteWv.getCurrentItem());
            dateChooseInterface.getDateTime(time, false);
        }
    }

    /** Day item n of the chosen year. */
    private Calendar selectedDay() {
        Calendar c = Calendar.getInstance();
        // Cleared so that no time fields from now remain; only the date is used.
        c.clear();
        c.set(firstYear + yearWv.getCurrentItem(), Calendar.JANUARY, 1);
        // Example: day index 59 is Feb 29 in a leap year and Mar 1 otherwise.
        c.add(Calendar.DAY_OF_YEAR, dateWv.getCurrentItem());
        return c;
    }

    /** The days of the chosen year, "MM月dd日 周X"; the day wheel keeps its place where it can. */
    private void fillDays() {
        // Read before the adapter is replaced.
        int keep = dateWv.getCurrentItem();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(firstYear + yearWv.getCurrentItem(), Calendar.JANUARY, 1);
        List<String> days = new ArrayList<>();
        // getActualMaximum gives 365 or 366; i only counts the passes, and the date comes from c,
        // which moves one day per pass.
        for (int i = c.getActualMaximum(Calendar.DAY_OF_YEAR); i > 0; i--) {
            days.add(String.format(Locale.US, "%02d月%02d日 %s", c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH), WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]));
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        dateWv.setViewAdapter(new TextAdapter(context, days));
        // The index, not the date, is kept, so after February the shown date shifts by a day when
        // moving between a leap year and a common year.
        dateWv.setCurrentItem(keep);
    }

    private static List<String> numbers(int count, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(String.format(Locale.US, "%02d%s", i, unit));
        }
        return list;
    }

    private static class TextAdapter extends AbstractWheelTextAdapter {
        private final List<String> items;

        TextAdapter(Context context, List<String> items) {
            // Passes the item layout and the id of the TextView in it that shows each string.
            super(context, R.layout.item_birth_year, R.id.tempValue);
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }
    }
}
