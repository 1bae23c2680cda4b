/*
 * An InputFilter for EditText that checks each edit against the text it would produce. It returns
 * null to accept, "" to refuse, or a replacement.
 */
package com.yb315.ct.weiget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a decimal field to one point and at most decimalDigits digits after it (2 by default, for
 * money). A point typed first becomes "0.", so the text always parses as a number.
 */
public class DecimalInputFilter implements InputFilter {

    private int decimalDigits = 2;

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = source.subSequence(start, end).toString();
        // Deletions are always allowed.
        if (input.length() == 0) {
            return null;
        }
        // The whole prospective text is rebuilt from the kept prefix, the input and the kept
        // suffix, so pastes and replaced selections are judged like single keys.
        String text = dest.subSequence(0, dstart) + input + dest.subSequence(dend, dest.length());
        int point = text.indexOf('.');
        if (point >= 0) {
            if (text.indexOf('.', point + 1) >= 0) {
                return "";
            }
            // This counts the digits after the point. With decimalDigits 2, "1.23" gives 4 - 1 - 1
            // = 2 and passes, while "1.234" gives 3 and is refused.
            if (text.length() - point - 1 > decimalDigits) {
                return "";
            }
            // Only an edit at the very start can put the point first. Typing "." into an empty
            // field returns "0.", and "." typed before "12" makes "0.12".
            if (point == 0 && dstart == 0) {
                return "0" + input;
            }
        }
        return null;
    }
}
