/*
 * An EditText that rejects emoji by binding an EmojiTextWatcher while attached, and turns
 * android:maxLength into a LengthInputFilter when that attribute is set.
 */
package com.youzan.meiye.ui.inputwidget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.youzan.meiye.ui.inputwidget.inputfilter.LengthInputFilter;
import com.youzan.meiye.ui.inputwidget.textwatcher.EmojiTextWatcher;

/**
 * 不包含emoji表情的输入框
 */
public class ExcludeEmojiEditText extends AppCompatEditText {
    /**
     * Created in each constructor, bound on attach and unbound on detach.
     */
    private final EmojiTextWatcher emojiWatcher;

    public ExcludeEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojiWatcher = new EmojiTextWatcher();
        applyMaxLength(attrs);
    }

    public ExcludeEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emojiWatcher = new EmojiTextWatcher();
        applyMaxLength(attrs);
    }

    /**
     * 请勿使用setFilter去限制输入长度,会覆盖该inputFilter
     *
     * @see ExcludeEmojiEditText#setFilters(InputFilter[])
     */
    private void applyMaxLength(AttributeSet attributeSet) {
        final int attrMaxLength = android.R.attr.maxLength;
        // getInt returns -1 only when maxLength is absent, so any set value, 0 included, passes
        // the check below.
        final int defaultValue = -1;
        // Only the standard android:maxLength attribute is read, at index 0 of this one-element
        // array.
        TypedArray a = getContext().obtainStyledAttributes(attributeSet, new int[]{attrMaxLength});
        final int maxLength = a.getInt(0, defaultValue);
        a.recycle();
        if (maxLength > defaultValue) {
            // This replaces the whole filter array, so afterwards LengthInputFilter is the only
            // filter.
            setFilters(new InputFilter[]{new LengthInputFilter(getContext(), maxLength)});
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        emojiWatcher.bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        emojiWatcher.unbind();
    }
}
