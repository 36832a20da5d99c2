package com.lordemex.channel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Countdown shown as hours, minutes and seconds. Style 1 joins them with ":", any other style
 * with the units 时 分 秒. The remaining time is read from a deadline on each tick, so a late tick
 * does not drift. Ticks stop at zero, on shopTimingViews or initShow, and pause while the view
 * is out of the window.
 */
public class TimerView extends LinearLayout {

    public interface OnTimerListener {
        /** Seconds left, once a second. */
        void timeFrame(long frame);

        void timeOver();
    }

    private final TextView hourTv, minuteTv, secondTv;
    private final TextView[] unitTvs = new TextView[3];
    private long deadline;
    /** Counting down; ticks pause while the view is out of the window. */
    private boolean running;
    private OnTimerListener onTimerListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, (deadline - SystemClock.elapsedRealtime() + 999) / 1000);
            show(left);
            if (onTimerListener != null) {
                onTimerListener.timeFrame(left);
            }
            if (left == 0) {
                running = false;
                if (onTimerListener != null) {
                    onTimerListener.timeOver();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        hourTv = addText();
        unitTvs[0] = addText();
        minuteTv = addText();
        unitTvs[1] = addText();
        secondTv = addText();
        unitTvs[2] = addText();
        setTimerStyle(0);
        show(0);
    }

    private TextView addText() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /** Size in sp of the digits and the units. */
    public void setTextSize(int sp) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /** Colour resource of the digits. */
    public void setTextColor(int colorRes) {
        int color = getResources().getColor(colorRes);
        hourTv.setTextColor(color);
        minuteTv.setTextColor(color);
        secondTv.setTextColor(color);
    }

    /** Colour resource of the separators or units. */
    public void setTextUColor(int colorRes) {
        int color = getResources().getColor(colorRes);
        for (TextView tv : unitTvs) {
            tv.setTextColor(color);
        }
    }

    public void setTimerStyle(int style) {
        String[] units = style == 1 ? new String[]{":", ":", ""} : new String[]{"时", "分", "秒"};
        for (int i = 0; i < unitTvs.length; i++) {
            unitTvs[i].setText(units[i]);
            unitTvs[i].setVisibility(units[i].length() == 0 ? GONE : VISIBLE);
        }
    }

    public void setOnTimerListener(OnTimerListener onTimerListener) {
        this.onTimerListener = onTimerListener;
    }

    /** Counts down from sec seconds. */
    public void startTiming(long sec) {
        handler.removeCallbacks(tick);
        deadline = SystemClock.elapsedRealtime() + sec * 1000;
        running = true;
        show(Math.max(0, sec));
        handler.postDelayed(tick, 1000);
    }

    /** Stops the countdown, leaving the time shown. */
    public void shopTimingViews() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Stops the countdown and shows sec seconds. */
    public void initShow(int sec) {
        running = false;
        handler.removeCallbacks(tick);
        show(Math.max(0, sec));
    }

    private void show(long sec) {
        hourTv.setText(two(sec / 3600));
        minuteTv.setText(two(sec % 3600 / 60));
        secondTv.setText(two(sec % 60));
    }

    private static String two(long v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }
}
