package com.lordemex.channel.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

public class InputUtil {

    /**
     * Makes et a price field: digits and one point, at most max and decimals places.
     */
    public static void setPriceEt(EditText et, double max, byte decimals) {
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setFilters(new InputFilter[]{new EditInputFilter(max, decimals)});
    }
}
