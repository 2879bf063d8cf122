/*
 * An EditText that shows a clear icon at its right and empties the text when that icon is tapped,
 * with optional emoji rejection. The constructor reads two styleable flags, then initView sets
 * padding, gravity and the icon. Focus changes and text edits both go through updateClearIcon to
 * show or hide the icon. The text watcher, and the emoji watcher when excludeEmoji is set, are
 * bound on attach and unbound on detach.
 */
package com.youzan.meiye.ui.inputwidget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.youzan.meiye.ui.R;
import com.youzan.meiye.ui.inputwidget.textwatcher.EditTextWatcher;
import com.youzan.meiye.ui.inputwidget.textwatcher.EmojiTextWatcher;

public class ClearableEditText extends AppCompatEditText {

    private ClearListener clearListener;

    /**
     * The right-hand compound drawable from XML, or a default drawable; its bounds are set once so
     * it can be added and removed repeatedly.
     */
    private Drawable clearIcon;
    private boolean alwaysShowIcon;
    /**
     * Defaults to true, so emoji are rejected unless turned off in XML.
     */
    private boolean excludeEmoji;

    public interface ClearListener {
        void onClear();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ClearableEditText);
        excludeEmoji = typedArray.getBoolean(R.styleable.ClearableEditText_exclude_emoji, true);
        alwaysShowIcon = typedArray.getBoolean(R.styleable.ClearableEditText_always_show_icon, false);
        typedArray.recycle();
        initView();
    }

    private void initView() {
        float dimension = getContext().getResources().getDimension(R.dimen.dp_16);
        // If any one padding is 0, all four are replaced: left and right become 16dp, top and
        // bottom 0.
        if (getPaddingLeft() == 0 || getPaddingRight() == 0 || getPaddingBottom() == 0 || getPaddingTop() == 0) {
            //预留出左右各16dp的空白
            int padding = (int) dimension;
            setPadding(padding, 0, padding, 0);
        }

        if (getCompoundDrawablePadding() == 0) {
            //预留图标与文字间距16dp
            setCompoundDrawablePadding((int) dimension);
        }

        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.base_ic_clear, null);
        }

        if (getGravity() == 0) {
            setGravity(Gravity.CENTER_VERTICAL);
        }

        // setCompoundDrawables draws with the drawable's own bounds, so without these the icon
        // would draw nothing.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setOnFocusChangeListener(focusListener);
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Visible when alwaysShowIcon is set, or when the field has focus and non-empty text.
        setClearIconVisible(alwaysShowIcon || (hasFocus() && !TextUtils.isEmpty(getText().toString())));
    }

    /**
     * Only the right slot changes; the other three drawables are read back and passed through.
     */
    protected void setClearIconVisible(boolean clearIconVisible) {
        Drawable androidRight = clearIconVisible ? clearIcon : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setCompoundDrawablesRelative(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    androidRight, getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    androidRight, getCompoundDrawables()[3]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        textWatcher.bind(this);
        // The text watcher is always bound because it drives the icon; the emoji watcher only when
        // excludeEmoji is set.
        if (excludeEmoji) {
            emojiWatcher.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        textWatcher.unbind();
        emojiWatcher.unbind();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] == null) {
                return super.onTouchEvent(event);
            } else {
                float x = event.getX();
                // 判断触摸点是否在水平范围内
                boolean isInnerWidth = (x > (getWidth()
                        - (getTotalPaddingRight() - getCompoundDrawablePadding())))
                        && (x < (getWidth() - getPaddingRight()));

                // The hit area runs from where the icon starts to where the right padding starts:
                // for width 400, right padding 48, icon 48 and drawable padding 48,
                // getTotalPaddingRight is 144, so x must lie between 304 and 352.
                if (isInnerWidth) {
                    setText(null);
                    if (clearListener != null) {
                        clearListener.onClear();
                    }
                }
                // The up event still reaches super, so focus and cursor handling go on as usual
                // after a clear.
                return super.onTouchEvent(event);
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Losing focus hides the icon, then updateClearIcon shows it again only when alwaysShowIcon is
     * set.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                setClearIconVisible(false);
            }
            updateClearIcon();
        }
    };

    private EditTextWatcher textWatcher = new EditTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the setText(null) from a tap on the icon, so the
            // icon hides once the field is empty.
            updateClearIcon();
        }
    };

    private EmojiTextWatcher emojiWatcher = new EmojiTextWatcher();

    public void setClearTextListener(ClearListener clearListener) {
        this.clearListener = clearListener;
    }

}
