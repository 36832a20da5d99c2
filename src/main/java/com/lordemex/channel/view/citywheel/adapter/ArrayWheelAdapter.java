/*
 * Supplies a wheel picker with item labels taken from the name field of each element in one list,
 * which setItems swaps in and getItemsCount and getItemText read.
 */
package com.lordemex.channel.view.citywheel.adapter;

import android.content.Context;

import com.lordemex.channel.view.citywheel.WheelViewBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 重新适配数组数据Adapter
 */

public class ArrayWheelAdapter<T extends WheelViewBuilder.WheelItem> extends AbstractWheelTextAdapter {

    private List<T> items = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        super(context);
    }

    public ArrayWheelAdapter setItems(List<T> items) {
        // A null list is ignored, so the previous list stays and the adapter never holds null.
        if (items != null) {
            this.items = items;
        }
        return this;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public String getItemText(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index).name;
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
