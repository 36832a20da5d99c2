/*
 * Single callback invoked with the text as a plain string named unSeparateString.
 */
package com.lordemex.channel.view.numberseparateedittext;

public interface NumberTextWatcher {
    void onTextChanged(String unSeparateString);
}
