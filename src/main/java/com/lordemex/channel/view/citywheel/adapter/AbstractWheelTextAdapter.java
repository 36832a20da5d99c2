/*
 * Turns the texts from getItemText into item views for the wheel. getItem and getEmptyItem both
 * reuse the given convert view or build one through newView, then find its TextView with
 * getTextView and set the text, "" for empty rows. A new view is either inflated from
 * itemResourceId or, with TEXT_VIEW_ITEM_RESOURCE, a styled centred TextView made in code.
 * Registered data observers are kept in a list made on first use.
 */
package com.lordemex.channel.view.citywheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are texts: each item is a TextView (or a layout holding one) showing
 * getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** No item layout: a plain centred TextView is made. */
    protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    /**
     * Protected so subclasses can reach the context, inflater and resource ids.
     */
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    /**
     * Created on the first register call, so an adapter nobody observes holds no list.
     */
    private List<DataSetObserver> observers;

    protected AbstractWheelTextAdapter(Context context) {
        // Defaults to a plain code-built TextView, and text id 0 means the item view is itself the
        // TextView.
        this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
    }

    /**
     * @param itemResource     item layout, or TEXT_VIEW_ITEM_RESOURCE
     * @param itemTextResource id of the TextView inside the layout, or 0 if the layout is one
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    /** The text of item index. */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index yields null instead of throwing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A convert view is assumed to come from this adapter, since getTextView looks up the same
        // text id in it.
        if (convertView == null) {
            convertView = newView(parent);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text is shown as empty, so a reused view never keeps the previous item's
            // text.
            textView.setText(text == null ? "" : text);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            // Clears text left in a reused view, so blank rows past the ends of the list show
            // nothing.
            textView.setText("");
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        // No duplicate check: registering one observer twice stores it twice, and each unregister
        // removes one entry.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    private View newView(ViewGroup parent) {
        // When the parent is null, an inflated layout comes back with no layout params, which the
        // next step supplies.
        View view = newItemView(parent);
        if (view.getLayoutParams() == null) {
            // the wheel draws items without adding them, and TextView.setText needs params
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    private View newItemView(ViewGroup parent) {
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextColor(0xFF333333);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // 10dp in pixels; the vertical padding gets all of it and each side half, e.g. at
            // density 2 that is 20px top and bottom and 10px left and right.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            tv.setPadding(pad / 2, pad, pad / 2, pad);
            return tv;
        }
        // With attachToRoot false the parent only supplies layout params; the view is not added to
        // it.
        return inflater.inflate(itemResourceId, parent, false);
    }

    private TextView getTextView(View view) {
        if (itemTextResourceId != 0) {
            // Returns null when the layout has no view with that id, and getItem then leaves the
            // text unset; a non-TextView with that id fails the cast.
            return (TextView) view.findViewById(itemTextResourceId);
        }
        // Without a text id the item root must be a TextView, otherwise no text is ever set.
        return view instanceof TextView ? (TextView) view : null;
    }
}
