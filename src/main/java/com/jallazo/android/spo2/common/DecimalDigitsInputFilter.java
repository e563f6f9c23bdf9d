/*
 * Rejects an edit to a text field unless the text it would produce is a signed decimal with a
 * bounded count of digits before and after the point, checked against a regex built once in the
 * constructor.
 */
package com.jallazo.android.spo2.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

    private Pattern mPattern;

    public DecimalDigitsInputFilter(int digits_before_dot, int digits_after_dot){
        // With (3, 2) the pattern accepts "", ".", "0.5", "-0", "12." and "123.45" but not "1234"
        // or "007"; digits_before_dot must be at least 1, or the {0,-1} range fails to compile.
        mPattern = Pattern.compile("(([-+]?[1-9]{1}[0-9]{0," + (digits_before_dot - 1) + "})?||[-+]?[0]{1})((\\.[0-9]{0," + digits_after_dot + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dSource, int dstart, int dend) {
        String newSub = source.subSequence(start, end).toString();
        // Builds the whole field as it would read after the edit: the kept text before dstart, the
        // new characters, then the kept text after dend.
        String dCombined = dSource.subSequence(0, dstart).toString() + newSub + dSource.subSequence(dend, dSource.length()).toString();
        // Commas become dots only for the check, so a comma typed as the decimal separator is
        // judged like a point.
        final String exactString = dCombined.replace(",", ".");

        Matcher matcher = mPattern.matcher(exactString);
        // Returning null accepts the edit as typed; returning "" replaces the new characters with
        // nothing, so the field keeps its old text.
        if(matcher.matches())
            return null;

        return "";
    }
}
