/*
 * A SmartTabLayout whose default tab views are built by the library and then given the plain
 * default typeface. The three constructors only forward to the superclass.
 */
package com.youzan.meiye.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Desc: tab 标题使用默认字体
 */
public class ExSmartTabLayout extends SmartTabLayout {

    public ExSmartTabLayout(Context context) {
        super(context);
    }

    public ExSmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExSmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected TextView createDefaultTabView(CharSequence title) {
        TextView textView = super.createDefaultTabView(title);
        // Replaces whatever typeface the library set on the tab title.
        textView.setTypeface(Typeface.DEFAULT);
        return textView;
    }
}
