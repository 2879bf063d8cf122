/*
 * A list row with a title, a hint text, an optional arrow and a dot badge, configured from
 * ListItemTextView attributes. init reads the attributes and inflates either the vertical or the
 * horizontal row layout without attaching it. It then sets up the child views and only afterwards
 * adds the inflated view as its child. The hint has two forms: hintText holds the full string for
 * getHint, while the view shows it cut to maxLength.
 */
package com.youzan.meiye.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.CommonResources;

/**
 * Desc: 通用文本展示
 */
public class ListItemTextView extends RelativeLayout {

    private Context context;
    private String title;
    private String hint;
    /**
     * The most hint characters shown. -1, the default, or any value below 1 turns truncation off.
     */
    private int maxLength;
    private TextView titleView;
    private TextView hintView;
    private String hintText;
    private ImageView arrowView;

    private TextView hintIconView;

    /**
     * Remembered so that setEnabled re-shows the arrow only when the attribute allowed it.
     */
    private boolean showArrow;

    public ListItemTextView(Context context) {
        this(context, null);
    }

    public ListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, CommonResources.styleable.ListItemTextView);
        title = ta.getString(CommonResources.styleable.ListItemTextView_textItemTitle);
        hint = ta.getString(CommonResources.styleable.ListItemTextView_textItemHint);
        maxLength = ta.getInteger(CommonResources.styleable.ListItemTextView_textItemMaxLength, -1);
        showArrow = ta.getBoolean(CommonResources.styleable.ListItemTextView_showArrow, true);
        boolean showDot = ta.getBoolean(CommonResources.styleable.ListItemTextView_showDot, false);
        int titleColor = ta.getColor(CommonResources.styleable.ListItemTextView_textItemTitleColor, -1);
        int hintColor = ta.getColor(CommonResources.styleable.ListItemTextView_textItemHintColor, -1);
        int titleMinWidth = ta.getDimensionPixelSize(CommonResources.styleable.ListItemTextView_titleMinWidth, 0);
        boolean useVerticalLayout = ta.getBoolean(CommonResources.styleable.ListItemTextView_useVerticalLayout, false);
        String hintNum = ta.getString(CommonResources.styleable.ListItemTextView_textItemDotNum);
        Drawable hintIcon = ta.getDrawable(CommonResources.styleable.ListItemTextView_textItemHintIcon);

        View ret;
        if (useVerticalLayout) {
            // attachToRoot is false, so the row is added with addView at the end of init, once it
            // is fully set up.
            ret = LayoutInflater.from(this.context).inflate(CommonResources.layout.view_layout_text_list_item_vertical, this, false);
        } else {
            ret = LayoutInflater.from(this.context).inflate(CommonResources.layout.view_layout_text_list_item, this, false);
        }
        titleView = (TextView) ret.findViewById(CommonResources.id.view_list_item_text_title);
        hintView = (TextView) ret.findViewById(CommonResources.id.view_list_item_text_hint);
        arrowView = (ImageView) ret.findViewById(CommonResources.id.view_list_item_text_arrow);
        hintIconView = (TextView) ret.findViewById(CommonResources.id.view_list_item_hint_icon);

        int titleSize;
        // Debug configurations get the sp_18 dimension and all others sp_16. The same pixel size
        // goes to both title and hint, overriding the sizes in the layout.
        if (AppHolder.getInstance().isDebugConfig()) {
            titleSize = getResources().getDimensionPixelSize(CommonResources.dimen.sp_18);
        } else {
            titleSize = getResources().getDimensionPixelSize(CommonResources.dimen.sp_16);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        if (titleMinWidth > 0) {
            titleView.setMinWidth(titleMinWidth);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(hint)) {
            setHint(hint);
        }
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);
        // -1 means the attribute was absent, so the layout's colour stays.
        if (titleColor != -1) {
            titleView.setTextColor(titleColor);
        }
        if (hintColor != -1) {
            hintView.setTextColor(hintColor);
        }

        // dot icon
        hintIconView.setVisibility(showDot ? VISIBLE : GONE);
        // The showDot flag sets visibility first. A non-empty dot-number attribute then shows the
        // badge through setDotText, even when showDot is false.
        setDotIcon(hintIcon);
        if (!TextUtils.isEmpty(hintNum)) {
            setDotText(hintNum);
        }
        ta.recycle();
        addView(ret);
    }

    public String getHint() {
        // Returns the full hint last given to setHint, not the truncated text on screen.
        // setHintFromHtml does not update it.
        return hintText;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setDotIcon(@DrawableRes int resId) {
        setDotIcon(ResourcesCompat.getDrawable(getResources(), resId, null));
    }

    public void setDotIcon(Drawable icon) {
        hintIconView.setBackground(icon);
    }

    public void setDotNum(int num) {
        // 1000 and above show "999+"; 7 shows "7".
        setDotText(num > 999 ? "999+" : String.valueOf(num));
    }

    public void setDotText(@StringRes int resId) {
        setDotText(context.getString(resId));
    }

    public void setDotText(String num) {
        // Empty text hides the badge with GONE and any other text shows it; the text is set in
        // both cases.
        if (TextUtils.isEmpty(num)) {
            hintIconView.setVisibility(GONE);
        } else {
            hintIconView.setVisibility(VISIBLE);
        }
        hintIconView.setText(num);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled row hides the arrow with INVISIBLE, which keeps its space, whereas init uses
        // GONE. Re-enabling shows the arrow only if showArrow is set.
        arrowView.setVisibility(enabled && showArrow ? VISIBLE : INVISIBLE);
    }

    public void setHint(String hint) {
        hintText = hint;
        // With maxLength 5, "abcdefgh" is shown as "abcde…" while hintText keeps all eight
        // characters. hint must not be null when maxLength is positive.
        if (maxLength > 0 && hint.length() > maxLength) {
            hintView.setText(hint.substring(0, maxLength) + "…");
        } else {
            hintView.setText(hint);
        }
    }

    public void setHintColor(int resId) {
        // The argument goes straight to setTextColor, so it must be a colour value rather than a
        // resource id.
        hintView.setTextColor(resId);
    }

    /**
     * Renders the hint as HTML. hintText is left unchanged, so getHint still returns the previous
     * plain hint.
     */
    public void setHintFromHtml(String hint) {
        //noinspection deprecation
        hintView.setText(Html.fromHtml(hint));
    }

    /**
     * Parses the title as HTML, so getTitle returns the rendered text without tags.
     */
    public void setTitle(String title) {
        //noinspection deprecation
        titleView.setText(Html.fromHtml(title));
    }

    public void setTitleColor(int resId) {
        titleView.setTextColor(resId);
    }
}
