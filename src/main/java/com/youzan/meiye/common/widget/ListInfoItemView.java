/*
 * A deprecated row that shows a title and a content text, with an optional dot badge, an info tag
 * and a bottom line, all read from ListInfoItemView attributes. Both styled constructors run init.
 * It sets padding and minimum height, inflates view_list_info_item into this layout, finds the
 * child views and then pushes each attribute through the same public setters that callers use
 * later. Colours and text sizes use -1 as "not set", and the setters skip -1 so the layout's
 * values stay. The TypedArray is recycled only after all reads.
 */
package com.youzan.meiye.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youzan.meiye.base.utils.DateUtil;
import com.youzan.meiye.base.utils.DensityUtil;
import com.youzan.meiye.common.CommonResources;

/**
 * 显示标题与内容信息的列表项 view
 */
@Deprecated
public class ListInfoItemView extends RelativeLayout {

    /**
     * Kept so that setDot(int) can resolve string resources after construction.
     */
    private Context context;

    private TextView itemNumView;

    private TextView titleView;

    private TextView contentView;

    private TextView titleTagView;

    private TextView infoTagView;

    public ListInfoItemView(Context context) {
        // Delegates to the two-argument constructor, so init runs once with null attributes and
        // every default applies.
        this(context, null);
    }

    public ListInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ListInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Left, top and right padding get 8dp converted to pixels; bottom padding stays 0.
        int padding = DensityUtil.dp2px(this.context, 8.0);
        setPadding(padding, padding, padding, 0);
        setMinimumHeight(DensityUtil.dp2px(this.context, 34.0));

        TypedArray ta = context.obtainStyledAttributes(attrs, CommonResources.styleable.ListInfoItemView);
        String title = ta.getString(CommonResources.styleable.ListInfoItemView_infoItemTitle);
        String info = ta.getString(CommonResources.styleable.ListInfoItemView_infoItemContent);

        // dot text
        String num = ta.getString(CommonResources.styleable.ListInfoItemView_infoItemDot);
        // info tag
        String tagInfo = ta.getString(CommonResources.styleable.ListInfoItemView_infoItemTagInfo);

        boolean infoMultiLine = ta.getBoolean(CommonResources.styleable.ListInfoItemView_infoItemMultiLineContent, false);
        boolean titleMultiLine = ta.getBoolean(CommonResources.styleable.ListInfoItemView_infoItemMultiLineTitle, false);
        boolean showDot = ta.getBoolean(CommonResources.styleable.ListInfoItemView_infoItemShowDot, false);
        boolean contentBold = ta.getBoolean(CommonResources.styleable.ListInfoItemView_infoItemContentBold, false);
        boolean bottomLine = ta.getBoolean(CommonResources.styleable.ListInfoItemView_infoItemBottomLine, false);

        // -1 is the not-set value that setTitleColor and setContentColor ignore, so an absent
        // attribute leaves the layout's colour.
        int titleColor = ta.getColor(CommonResources.styleable.ListInfoItemView_infoItemTitleTextColor, -1);
        int infoColor = ta.getColor(CommonResources.styleable.ListInfoItemView_infoItemContentTextColor, -1);

        // -1 again marks an absent size, and setTitleTextSize and setContentTextSize skip it.
        int titleTextSize = ta.getDimensionPixelSize(CommonResources.styleable.ListInfoItemView_infoItemTitleTextSize, -1);
        int contentTextSize = ta.getDimensionPixelSize(CommonResources.styleable.ListInfoItemView_infoItemContentTextSize, -1);

        int titleMaxWidth = ta.getDimensionPixelSize(CommonResources.styleable.ListInfoItemView_infoItemTitleMaxWidth, -1);

        int defaultBgColor = ContextCompat.getColor(this.context, CommonResources.color.white);
        // White unless the attribute gives another colour; the result is applied with
        // setBackgroundColor below.
        int bgColor = ta.getColor(CommonResources.styleable.ListInfoItemView_infoItemBackgroundColor, defaultBgColor);

        View view = LayoutInflater.from(this.context).inflate(CommonResources.layout.view_list_info_item, this, true);
        itemNumView = (TextView) view.findViewById(CommonResources.id.item_num_tv);
        titleView = (TextView) view.findViewById(CommonResources.id.item_title_tv);
        contentView = (TextView) view.findViewById(CommonResources.id.item_info_tv);
        titleTagView = (TextView) view.findViewById(CommonResources.id.item_title_tag_tv);
        infoTagView = (TextView) view.findViewById(CommonResources.id.item_info_tag_tv);
        View bottom = view.findViewById(CommonResources.id.item_bottom_line);
        // When the line is hidden, INVISIBLE rather than GONE keeps its space in the layout.
        bottom.setVisibility(bottomLine ? View.VISIBLE : View.INVISIBLE);

        setBackgroundColor(bgColor);

        // title
        titleView.setSingleLine(!titleMultiLine);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // content
        setContentMultiLine(infoMultiLine);

        // Only a positive width is applied, so the -1 default leaves the layout's width rules as
        // they are.
        if (titleMaxWidth > 0) {
            setTitleMaxWidth(titleMaxWidth);
        }
        // Empty or missing attributes leave whatever text the layout file holds.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(info)) {
            setContent(info);
        }
        setContentBold(contentBold);

        // The dot can be shown here with no text. setDot below also shows it, but only for
        // non-empty text, and nothing in init hides it.
        if (showDot) {
            itemNumView.setVisibility(View.VISIBLE);
        }
        setDot(num);
        setInfoTagTv(tagInfo);
        setTitleTextSize(titleTextSize);
        setContentTextSize(contentTextSize);

        setTitleColor(titleColor);
        setContentColor(infoColor);

        // Recycled last because every read above needs the array.
        ta.recycle();
    }

    public String getContent() {
        // Returns "" instead of null when the content view has no text.
        return contentView.getText() == null ? "" : contentView.getText().toString();
    }

    public void setContent(@StringRes int resId) {
        contentView.setText(resId);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Sets the typeface in both branches, so passing false after true removes the bold face.
     */
    public void setContentBold(boolean contentBold) {
        if (contentBold) {
            contentView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            contentView.setTypeface(Typeface.DEFAULT);
        }
    }

    public void setContentColor(int color) {
        if (color != -1) {
            contentView.setTextColor(color);
        }
    }

    /**
     * false gives a single line; the end ellipsis is set in both cases.
     */
    public void setContentMultiLine(boolean multiLine) {
        contentView.setSingleLine(!multiLine);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setContentTextSize(int size) {
        if (size != -1) {
            // The size is in pixels, matching what getDimensionPixelSize returns in init.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setContentTime(long time) {
        // The long is turned into a decimal string and handed to DateUtil with a year-month-day
        // hour:minute:second pattern.
        String content = DateUtil.formatTimestamp(String.valueOf(time), "yyyy-MM-dd HH:mm:ss");
        contentView.setText(content);
    }

    public void setDot(@StringRes int resId) {
        setDot(context.getString(resId));
    }

    public void setDot(String num) {
        // Empty or null text leaves the dot as it is: this method never hides the dot or clears
        // its text.
        if (!TextUtils.isEmpty(num)) {
            itemNumView.setVisibility(View.VISIBLE);
            itemNumView.setText(num);
        }
    }

    public void setDotNum(int num) {
        // Caps the label: 42 shows "42" and 100 shows "99+".
        setDot(num > 99 ? "99+" : String.valueOf(num));
    }

    public void setInfoLabelBgSolid(boolean b) {
        // true gives white text on the bg_red_solid drawable; false gives theme_positive text on
        // the bg_red_line drawable.
        infoTagView.setTextColor(ResourcesCompat.getColor(getResources(), b ? CommonResources.color.white : CommonResources.color.theme_positive, null));
        infoTagView.setBackground(ResourcesCompat.getDrawable(getResources(), b ? CommonResources.drawable.bg_red_solid : CommonResources.drawable.bg_red_line, null));
    }

    public void setInfoTagTv(String tagInfo) {
        // Unlike setDot, empty text hides the tag with GONE, which also removes its space.
        if (TextUtils.isEmpty(tagInfo)) {
            infoTagView.setVisibility(View.GONE);
        } else {
            infoTagView.setText(tagInfo);
            infoTagView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        if (color != -1) {
            titleView.setTextColor(color);
        }
    }

    public void setTitleMaxWidth(int maxWidth) {
        titleView.setMaxWidth(maxWidth);
    }

    /**
     * init never touches the title tag, so it keeps the layout's initial state until this is
     * called.
     */
    public void setTitleTagTv(String tagInfo) {
        if (TextUtils.isEmpty(tagInfo)) {
            titleTagView.setVisibility(View.GONE);
        } else {
            titleTagView.setText(tagInfo);
            titleTagView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleTextSize(int size) {
        if (size != -1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
