/*
 * Keeps an amount EditText in a valid money format by rewriting its text as it changes. It allows
 * at most two digits after the point, prefixes a lone point with 0, and only lets a leading 0 be
 * followed by a point. Each setText fires onTextChanged again, so each rewrite must leave text the
 * other checks accept.
 */
package com.britetra.huiyuanbao.pay.print;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class AmountInputHelper {
    public static void addAmountFilter(final EditText mAmountEditText) {
        mAmountEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains(".")) {
                    // Example: for "12.345", 6-1-2 = 3 > 2, so the text is cut at index 2+3 to
                    // give "12.34" and the cursor moves to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mAmountEditText.setText(s);
                        mAmountEditText.setSelection(s.length());
                    }
                }
                // Matches only when the whole trimmed text is "."; it becomes "0." with the cursor
                // after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mAmountEditText.setText(s);
                    mAmountEditText.setSelection(2);
                }

                // "05" is reset to "0" with the cursor at 1, while "0.5" passes because its second
                // character is the point.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mAmountEditText.setText(s.subSequence(0, 1));
                        mAmountEditText.setSelection(1);
                        return;
                    }
                }

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }
}
