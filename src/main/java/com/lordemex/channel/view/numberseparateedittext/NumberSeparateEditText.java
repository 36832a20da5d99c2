/*
 * Keeps the text of one EditText as grouped digits. A watcher registered in the constructor
 * records a backspace over a separator, and calls format after each change the view did not make
 * itself; setNumberType also formats the current text at once. format strips non-digits, cuts them
 * to the type's cap and rebuilds the text with separators wherever the type's predicate matches.
 * It then puts the cursor after the same count of digits as before. The formatting flag stops the
 * rewrite from re-entering the watcher.
 */
package com.lordemex.channel.view.numberseparateedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for a number shown in groups, e.g. a phone "138 1234 5678" (11 digits, 13
 * characters). Typed, pasted and setText input is reformatted at once, so text watchers added
 * later see the separated text; getNumber gives the digits alone.
 */
public class NumberSeparateEditText extends EditText {

    /**
     * Each constant pairs a digit cap with a predicate on the current length of the text being
     * built; when it matches, a separator is appended before the next digit.
     */
    public enum NumberType {
        /** 3-4-4: separators at indexes 3 and 8 of the shown text. */
        Phone(11, new ExpandParameter() {
            @Override
            public boolean matching(int index) {
                // Three digits fill indexes 0 to 2, so the first separator lands at 3; four more
                // fill 4 to 7, so the second lands at 8.
                return index == 3 || index == 8;
            }
        });

        private final int maxDigits;
        private final ExpandParameter parameter;

        NumberType(int maxDigits, ExpandParameter parameter) {
            this.maxDigits = maxDigits;
            this.parameter = parameter;
        }
    }

    private static final char SEPARATOR = ' ';

    private NumberType numberType;
    private NumberTextWatcher numberTextWatcher;
    /** True while this view rewrites its own text. */
    private boolean formatting;
    /** Index of a separator just deleted with backspace, or -1. */
    private int deletedSeparator = -1;

    public NumberSeparateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            private String before = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Kept so onTextChanged can tell which character the edit removed, since s already
                // holds the new text there.
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
                // Cleared on every change, including the view's own rewrites, so only the latest
                // plain backspace is remembered; format copies it to a local before its own delete
                // fires this again.
                deletedSeparator = -1;
                // Example: a backspace right after the space in "138 1234" gives start 3, one
                // character removed and none added, and before.charAt(3) is the separator, so 3 is
                // recorded.
                if (!formatting && lengthBefore == 1 && lengthAfter == 0 && start < before.length()
                        && before.charAt(start) == SEPARATOR) {
                    deletedSeparator = start;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    format(s);
                }
            }
        });
    }

    public void setNumberType(NumberType numberType) {
        this.numberType = numberType;
        setInputType(InputType.TYPE_CLASS_PHONE);
        format(getText());
    }

    /** Told the digits after every change. */
    public void setNumberTextWatcher(NumberTextWatcher numberTextWatcher) {
        this.numberTextWatcher = numberTextWatcher;
    }

    /** The digits without separators. */
    public String getNumber() {
        return digitsOf(getText());
    }

    private void format(Editable s) {
        if (numberType != null) {
            int selection = getSelectionEnd();
            int separator = deletedSeparator;
            deletedSeparator = -1;
            // Trace: once the space at 3 is removed, "138 1234" is "1381234"; deleting index 2
            // leaves "131234" with selection 2, which reformats to "131 234" with the cursor after
            // "13". Without this the separator would just be put back and the cursor would not
            // move. The check for more than 0 keeps separator - 1 a valid index.
            if (separator > 0) {
                // Backspace over a separator removes the digit in front of it.
                formatting = true;
                s.delete(separator - 1, separator);
                formatting = false;
                selection = separator - 1;
            }
            // Counts the digits left of the cursor; the clamp turns a negative or too-large
            // selection into 0 or the whole text.
            int digitsBeforeCursor = digitsOf(s.subSequence(0, Math.max(0, Math.min(selection, s.length())))).length();
            String digits = digitsOf(s);
            // Extra digits are dropped from the end, e.g. a pasted 12-digit string keeps its first
            // 11.
            if (digits.length() > numberType.maxDigits) {
                digits = digits.substring(0, numberType.maxDigits);
            }
            StringBuilder sb = new StringBuilder();
            int cursor = 0;
            for (int i = 0; i < digits.length(); i++) {
                // For Phone the check passes at lengths 3 and 8, so 11 digits become "138 1234
                // 5678".
                if (numberType.parameter.matching(sb.length())) {
                    sb.append(SEPARATOR);
                }
                sb.append(digits.charAt(i));
                // cursor ends right after the digitsBeforeCursor-th digit, e.g. 4 digits before
                // the cursor give 5 in "138 1"; with 0 it stays at 0.
                if (i < digitsBeforeCursor) {
                    cursor = sb.length();
                }
            }
            // Skipped when the text is already formatted, so an unchanged text keeps the user's
            // cursor and fires no watchers.
            if (!sb.toString().equals(s.toString())) {
                formatting = true;
                s.replace(0, s.length(), sb);
                formatting = false;
                setSelection(Math.min(cursor, s.length()));
            }
        }
        // Runs even without a number type, so the listener gets the digits whenever the watcher or
        // setNumberType calls format.
        if (numberTextWatcher != null) {
            numberTextWatcher.onTextChanged(digitsOf(s));
        }
    }

    /**
     * Keeps ASCII 0-9 only; null gives "".
     */
    private static String digitsOf(CharSequence s) {
        StringBuilder sb = new StringBuilder();
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
