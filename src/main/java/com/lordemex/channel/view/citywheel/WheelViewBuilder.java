package com.lordemex.channel.view.citywheel;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.BaseInfo;
import com.lordemex.channel.view.citywheel.adapter.ArrayWheelAdapter;
import com.lordemex.channel.view.citywheel.callback.OnWheelChangedListener;
import com.lordemex.channel.view.citywheel.view.WheelView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A bottom dialog with up to three linked wheels (province, city, district). The items come from
 * the cache list: key "0" holds the first wheel's items, and the id of an item is the key of its
 * children (DBManager.cacheList has this shape). Confirming hands the chosen names and ids to the
 * OnItemOptionListener together with the group the caller showed it for.
 */
public class WheelViewBuilder {

    /** A choice: an id (an area code, a company id...) and the name shown. */
    public static class WheelItem extends BaseInfo {
        public String id;
        public String name;
    }

    public interface OnItemOptionListener {
        /** title and position hold one name and one id per level; "" where a level has none. */
        void itemOption(int group, String[] title, String[] position);
    }

    private Activity activity;
    private OnItemOptionListener onItemOptionListener;
    private Map<String, ? extends List<? extends WheelItem>> cacheList;
    private Dialog dialog;
    private WheelView[] wheels;
    private int levels;
    /** True while fill() resets wheels, so their change events don't refill again. */
    private boolean filling;

    public static WheelViewBuilder start(Activity activity) {
        WheelViewBuilder builder = new WheelViewBuilder();
        builder.activity = activity;
        return builder;
    }

    public WheelViewBuilder setOnItemOptionListener(OnItemOptionListener listener) {
        this.onItemOptionListener = listener;
        return this;
    }

    public WheelViewBuilder addCacheList(Map<String, ? extends List<? extends WheelItem>> cacheList) {
        this.cacheList = cacheList;
        return this;
    }

    /**
     * Shows the wheels (levels 1 to 3) starting at their first items.
     *
     * @param group handed back to the listener as is
     */
    public void show(final int group, int levels, Activity activity) {
        if (activity != null) {
            this.activity = activity;
        }
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        this.levels = Math.max(1, Math.min(levels, 3));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(this.activity, R.style.DialogFullScreen);
        dialog.setContentView(R.layout.view_city_wheel);
        wheels = new WheelView[]{(WheelView) dialog.findViewById(R.id.id_province),
                (WheelView) dialog.findViewById(R.id.id_city), (WheelView) dialog.findViewById(R.id.id_district)};
        for (int i = 0; i < wheels.length; i++) {
            final int level = i;
            wheels[i].setVisibility(i < this.levels ? View.VISIBLE : View.GONE);
            wheels[i].setVisibleItems(5);
            wheels[i].addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if (!filling) {
                        fill(level + 1);
                    }
                }
            });
        }
        fill(0);
        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirm(group);
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.bottomAnim);
        }
        dialog.show();
    }

    /** Items of the wheel at level, under the item chosen one level up. */
    @SuppressWarnings("unchecked")
    private List<WheelItem> itemsOf(int level) {
        String key = "0";
        if (level > 0) {
            WheelItem parent = selected(level - 1);
            key = parent != null ? parent.id : null;
        }
        List<? extends WheelItem> list = cacheList != null && key != null ? cacheList.get(key) : null;
        return list != null ? (List<WheelItem>) list : Collections.<WheelItem>emptyList();
    }

    private WheelItem selected(int level) {
        ArrayWheelAdapter<?> adapter = (ArrayWheelAdapter<?>) wheels[level].getViewAdapter();
        int index = wheels[level].getCurrentItem();
        return adapter != null && index < adapter.getItems().size() ? adapter.getItems().get(index) : null;
    }

    /** Loads the wheel at level and the ones below it, each at its first item. */
    private void fill(int level) {
        filling = true;
        for (int i = level; i < levels; i++) {
            wheels[i].setViewAdapter(new ArrayWheelAdapter<WheelItem>(activity).setItems(itemsOf(i)));
            wheels[i].setCurrentItem(0);
        }
        filling = false;
    }

    private void confirm(int group) {
        String[] title = new String[levels];
        String[] position = new String[levels];
        for (int i = 0; i < levels; i++) {
            WheelItem item = selected(i);
            title[i] = item != null && item.name != null ? item.name : "";
            position[i] = item != null && item.id != null ? item.id : "";
        }
        if (onItemOptionListener != null) {
            onItemOptionListener.itemOption(group, title, position);
        }
    }
}
