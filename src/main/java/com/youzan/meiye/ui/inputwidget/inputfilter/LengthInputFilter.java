/*
 * Limits an EditText's text to maxLength chars through the platform length filter, and shows a
 * toast naming the limit whenever typed or pasted input had to be shortened or dropped.
 */
package com.youzan.meiye.ui.inputwidget.inputfilter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.youzan.meiye.base.R;
import com.youzan.meiye.ui.common.ToastHelper;

/**
 * Caps the text at maxLength chars and says so with a toast when input is cut.
 */
public class LengthInputFilter extends InputFilter.LengthFilter {
    private final Context context;

    public LengthInputFilter(Context context, int maxLength) {
        super(maxLength);
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The parent returns null when the edit fits as typed, otherwise the part that fits,
        // possibly empty; for example with max 5, text "abcd" and "xy" typed, it returns "x" and
        // the toast fires.
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null) {
            ToastHelper.showMessage(context.getString(R.string.base_edit_mix_length_error, getMax()));
        }
        return result;
    }
}
