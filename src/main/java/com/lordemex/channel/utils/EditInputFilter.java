/*
 * Limits an EditText to a non-negative decimal with an upper bound and a set number of fraction
 * digits. Each insertion of digits or a single dot is checked against the current text. Deletions
 * and any other characters pass through unchanged.
 */
package com.lordemex.channel.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInputFilter implements InputFilter {
    Pattern p = Pattern.compile("[0-9]*");
    private Double maxValue = (double) Integer.MAX_VALUE;
    private int pointLength = 2;

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public EditInputFilter() {}

    public EditInputFilter(double maxValue, int pointLength) {
        this.maxValue = maxValue;
        this.pointLength = pointLength;
    }

    public void setPointLength(int pointLength) {
        this.pointLength = pointLength;
    }

    @Override
    public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

        String oldText = dest.toString();

        if ("".equals(src.toString())) {//删除等特殊字符，直接返回
            return null;
        }
        Matcher m = p.matcher(src);
        if (m.matches() || ".".equals(src.toString())) {
            if (!src.toString().equals("")) {
                // A dot typed into an empty field becomes "0.", a second dot is dropped, and a 0
                // typed after a lone 0 is dropped.
                if (!oldText.contains(".") && src.toString().equals(".") && oldText.length() == 0) {
                    return "0.";
                }
                if(oldText.contains(".") && src.toString().equals(".")){
                    return "";
                }
                if (src.toString().equals("0") && oldText.equals("0")) {
                    return "";
                }
                // The input is appended to the end of the old text whatever the cursor position,
                // and the result is parsed. For example, with max 100 and text 99, typing 9 parses
                // 999, which is refused with a toast.
                double dOld = Double.parseDouble(oldText + src.toString());
                if (dOld > maxValue) {
                    new DecimalFormat("0");
                    UIUtils.toastShort("输入数字过大");
                    return "";
                }
                if (dOld == (maxValue) && src.toString().equals(".")) {
                    return dest.subSequence(dstart, dend);
                }
            }

            // Once a dot exists, len is the distance from the dot to the end of the replaced
            // range, and input past pointLength is refused. For example, with pointLength 2 and
            // the cursor at the end of 1.23, dend is 4 and index is 1, so len is 3 and another
            // digit is refused.
            if (oldText.contains(".")) {
                int index = oldText.indexOf(".");
                int len = dend - index;
                if (len > pointLength) {
                    return dest.subSequence(dstart, dend);
                }
            }
            return null;
        }
        return null;
    }
}
