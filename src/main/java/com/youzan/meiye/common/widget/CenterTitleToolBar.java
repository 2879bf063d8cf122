/*
 * A Toolbar that shows its title in a TextView inflated from toolbar_center_title into itself,
 * instead of in the Toolbar's own title. The constructor inflates that layout and keeps the
 * TextView. Both setTitle overloads and setTitleTextColor are redirected to it, and the resource
 * overload resolves the string first.
 */
package com.youzan.meiye.common.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youzan.meiye.common.CommonResources;

public class CenterTitleToolBar extends Toolbar {

    private TextView titleView;

    public CenterTitleToolBar(Context context) {
        this(context, null);
    }

    public CenterTitleToolBar(Context context, @Nullable AttributeSet attrs) {
        // Passes the appcompat toolbarStyle attribute, so this bar takes the theme's toolbar
        // styling the same way a plain Toolbar does.
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    public CenterTitleToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate title view
        View view = inflater.inflate(CommonResources.layout.toolbar_center_title, this, true);

        this.titleView = (TextView) view.findViewById(CommonResources.id.toolbar_title);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // A call made before the constructor assigns titleView, such as one during super(...), is
        // dropped instead of throwing. super.setTitle is never called, so only the inflated view
        // shows the title.
        if (this.titleView == null) {
            return;
        }
        this.titleView.setText(title);
    }

    @Override
    public void setTitleTextColor(@ColorInt int textColor) {
        if (this.titleView == null) {
            return;
        }
        this.titleView.setTextColor(textColor);
    }
}
