/*
 * Builds a menu tile that is a LinearLayout with one inflated child. init reads icon, title,
 * subtitle, dot text and the menuItemIsMatch flag from the MainMenuItem styleable, then picks one
 * of two child layouts and finds its views. It fills them through the same public setters that
 * callers use later, so each setter only has to update one view. The views must be found before
 * any setter runs, which is why init does the lookups first. The dot is visible only for text that
 * is neither empty nor "0", and the subtitle exists only in the layout chosen when the flag is
 * true.
 */
package com.youzan.meiye.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.meiye.main.MainResources;

public class MainMenuItem extends LinearLayout {

    private ImageView iconView;
    private TextView titleView, dotView;
    private TextView subTitleView;
    /**
     * Kept so the int overloads of the setters can turn resource ids into strings with getString.
     */
    private Context context;

    public MainMenuItem(final Context context) {
        this(context, null);
    }

    /**
     * Both constructors go through init, so a tile built in code (attrs null) and one built from
     * XML get the same kind of child view.
     */
    public MainMenuItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        setBackgroundResource(MainResources.Drawables.ripple_number_input_text_view);
        this.context = context;
        // The attribute values are read into locals before the TypedArray is recycled on the next
        // steps; recycle comes after the setters and must not come before any read.
        final TypedArray array = context
                .obtainStyledAttributes(attrs, MainResources.Styleables.MainMenuItem);
        final Drawable icon = array.getDrawable(MainResources.Styleables.MainMenuItem_menuItemIcon);
        final String title = array.getString(MainResources.Styleables.MainMenuItem_menuItemTitle);
        final String subTitle = array
                .getString(MainResources.Styleables.MainMenuItem_menuItemSubTitle);
        final String dotText = array
                .getString(MainResources.Styleables.MainMenuItem_menuItemDotNum);
        // The flag defaults to false, so with no attributes the main_layout_item_v layout is used
        // and subTitleView stays null.
        final boolean isMatch = array
                .getBoolean(MainResources.Styleables.MainMenuItem_menuItemIsMatch, false);
        // Inflated with attachToRoot false so the child gets this layout's LayoutParams but is not
        // attached twice; addView at the end attaches it.
        final View v = LayoutInflater.from(this.context)
                .inflate(isMatch ? MainResources.Layouts.main_layout_item_h
                        : MainResources.Layouts.main_layout_item_v, this, false);
        this.iconView = v.findViewById(MainResources.Ids.icon_iv);
        this.titleView = v.findViewById(MainResources.Ids.title_tv);
        this.dotView = v.findViewById(MainResources.Ids.dot_iv);
        // sub_title_tv is looked up only in the main_layout_item_h layout; in the other layout
        // subTitleView stays null.
        if (isMatch) {
            this.subTitleView = v.findViewById(MainResources.Ids.sub_title_tv);
            setSubTitleTv(subTitle);
        }
        setTitle(title);
        setIcon(icon);
        // dotText is null when the attribute is absent, and setDotText then hides the dot.
        setDotText(dotText);
        array.recycle();
        addView(v);
    }

    public void hideDot() {
        dotView.setVisibility(GONE);
    }

    /**
     * Counts above 999 are capped in the text, e.g. 1500 shows "999+" and 12 shows "12";
     * setDotText then sets the final visibility from that text.
     */
    public void setDotNum(final int num) {
        dotView.setVisibility(num > 0 ? VISIBLE : GONE);
        setDotText(num > 999 ? "999+" : String.valueOf(num));
    }

    public void setDotText(@StringRes final int res) {
        setDotText(context.getString(res));
    }

    /**
     * Only empty or null text, or exactly "0", hides the dot, so "00" or " 0" stays visible; the
     * text is set in both cases.
     */
    public void setDotText(final String text) {
        if (TextUtils.isEmpty(text) || text.equals("0")) {
            dotView.setVisibility(GONE);
        } else {
            dotView.setVisibility(VISIBLE);
        }
        dotView.setText(text);
    }

    public void setIcon(@DrawableRes final int res) {
        iconView.setImageResource(res);
    }

    public void setIcon(final Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setSubTitleTv(@StringRes final int res) {
        setSubTitleTv(context.getString(res));
    }

    /**
     * The null check lets callers set a subtitle on any tile; the text is dropped when the layout
     * has no subtitle view.
     */
    public void setSubTitleTv(final String text) {
        if (subTitleView != null) {
            subTitleView.setText(text);
        }
    }

    public void setTitle(@StringRes final int res) {
        setTitle(context.getString(res));
    }

    public void setTitle(final String title) {
        titleView.setText(title);
    }

}
