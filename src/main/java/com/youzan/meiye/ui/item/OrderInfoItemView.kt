/*
 * Shows one labeled row: a title on the left and content on the right, each with an optional tag,
 * plus an index badge. The constructor inflates the layout into this view and then feeds the XML
 * attributes through the same public setters that callers use later. Every setter looks up its
 * child view by id on each call. Integer sizes and colors use -1 to mean "leave the current value
 * unchanged". setGuideLinePercent splits the width between the two sides, and the index methods
 * style the badge.
 */
package com.youzan.meiye.ui.item

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.youzan.meiye.base.utils.DateUtil
import com.youzan.meiye.ui.R

class OrderInfoItemView : LinearLayout {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
            defStyleAttr) {
        // attachToRoot is true, so the children become part of this LinearLayout before any setter
        // below looks them up with findViewById. Moving this line after the setters would make
        // those lookups fail.
        LayoutInflater.from(context).inflate(R.layout.view_layout_order_info_item_view, this, true)


        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OrderInfoItemView)

        val leftTitle = typedArray.getString(R.styleable.OrderInfoItemView_orderItemTitle)
        val rightContent = typedArray.getString(R.styleable.OrderInfoItemView_orderItemContent)
        val leftLabel = typedArray.getString(R.styleable.OrderInfoItemView_orderItemTitleTag)
        val rightLabel = typedArray.getString(R.styleable.OrderInfoItemView_orderItemContentTag)
        val leftMultiLine = typedArray.getBoolean(R.styleable.OrderInfoItemView_orderItemMultiLineTitle, false)
        val rightMultiLine = typedArray.getBoolean(R.styleable.OrderInfoItemView_orderItemMultiLineContent, false)
        val isBold = typedArray.getBoolean(R.styleable.OrderInfoItemView_orderItemContentBold, false)
        // Color.WHITE is -1 as an Int, the same value the color setters treat as unset. Both the
        // default and an explicit white in XML therefore keep the layout's own text color.
        val leftTextColor = typedArray.getColor(R.styleable.OrderInfoItemView_orderItemTitleTextColor, Color.WHITE)
        // Sizes are read in pixels and default to -1, which the size setters skip. The setters
        // pass pixels on with COMPLEX_UNIT_PX, so no second scaling happens.
        val leftTextSize = typedArray.getDimensionPixelSize(R.styleable.OrderInfoItemView_orderItemTitleTextSize, -1)
        val rightTextSize = typedArray.getDimensionPixelSize(R.styleable.OrderInfoItemView_orderItemContentTextSize, -1)
        val rightTextColor = typedArray.getColor(R.styleable.OrderInfoItemView_orderItemContentTextColor, Color.WHITE)

        this.setLeftColor(leftTextColor)
        this.setRightColor(rightTextColor)
        this.setRightMultiLine(rightMultiLine)
        this.setLeftMultiLine(leftMultiLine)
        this.setRightBold(isBold)
        this.setLeftTextSize(leftTextSize)
        this.setRightTextSize(rightTextSize)
        this.setLeftText(leftTitle)
        this.setRightText(rightContent)
        this.setLeftTag(leftLabel)
        this.setRightTag(rightLabel)
        // Recycling after the last read hands the TypedArray back for reuse; nothing may be read
        // from it after this.
        typedArray.recycle()
    }

    /**
     * Uses GONE, so the right side takes no space. No method here makes it visible again.
     */
    fun hideRightLayout() {
        val rightLayout = this.findViewById<LinearLayout>(R.id.right_layout)
        rightLayout.visibility = View.GONE
    }

    /**
     * Reads the content view's current text, which may be the output of setRightTime's formatting
     * rather than a raw value.
     */
    fun getRightText(): String {
        return findViewById<TextView>(R.id.order_info_item_info).text.toString()
    }

    //[0-1]
    fun setGuideLinePercent(percent: Float) {
        // Widths are 0, so the weights alone split the row. For example, percent 0.3 gives weights
        // 3 and 7, which is 30% left and 70% right. The new params replace the XML ones, dropping
        // any margins those had.
        val leftLp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                percent * 10)
        val rightLp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                (1 - percent) * 10)
        findViewById<LinearLayout>(R.id.left_layout).setLayoutParams(leftLp)
        findViewById<LinearLayout>(R.id.right_layout).setLayoutParams(rightLp)
    }

    fun setIndexBg(indexBg: Drawable?) {
        findViewById<TextView>(R.id.order_info_item_index).background = indexBg
    }

    /**
     * resId must be a color resource id because it is resolved here; passing a raw color int would
     * be read as an id.
     */
    fun setIndexBgColor(resId: Int) {
        findViewById<TextView>(R.id.order_info_item_index).setBackgroundColor(
                ResourcesCompat.getColor(resources, resId, null))
    }

    /**
     * Only tints when need is true and never clears the filter, so passing false does not undo an
     * earlier grey. SRC_IN recolors the badge's current background, which must already be set.
     */
    fun setIndexGreyMode(need: Boolean) {
        if (need) {
            val bgDrawable = findViewById<TextView>(R.id.order_info_item_index).background
            bgDrawable.setColorFilter(
                    ResourcesCompat.getColor(resources, R.color.text_sub, null),
                    PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Makes the badge an 18dp square with centered text and no padding, then styles it. isHD
     * selects bg_red_solid_small_corners with white text; otherwise it uses bg_red_line with
     * theme_positive text.
     */
    fun setIndexSingleWordMode(isHD: Boolean) {
        val tv = findViewById<TextView>(R.id.order_info_item_index)
        val layoutParams = tv.layoutParams
        layoutParams.width = resources.getDimensionPixelSize(R.dimen.dp_18)
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.dp_18)
        // Reassigning the changed params makes the view request a new layout at the new size.
        findViewById<TextView>(R.id.order_info_item_index).layoutParams = layoutParams
        findViewById<TextView>(R.id.order_info_item_index).gravity = Gravity.CENTER
        findViewById<TextView>(R.id.order_info_item_index).setPadding(0, 0, 0, 0)

        if (isHD) {
            this.setIndexBg(ResourcesCompat.getDrawable(resources,
                    R.drawable.bg_red_solid_small_corners, null))
            this.setIndexTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
        } else {
            this.setIndexBg(ResourcesCompat.getDrawable(resources, R.drawable.bg_red_line, null))
            this.setIndexTextColor(ResourcesCompat.getColor(resources, R.color.theme_positive, null))
        }

    }

    /**
     * Zero and negatives hide the badge with INVISIBLE, which keeps its space, yet the text is
     * still set. For example, 0 writes "0" into the hidden view.
     */
    fun setIndexText(index: Int) {
        findViewById<TextView>(R.id.order_info_item_index).visibility = if (index > 0)
            View.VISIBLE
        else
            View.INVISIBLE
        findViewById<TextView>(R.id.order_info_item_index).text = index.toString()
    }

    /**
     * Null or empty hides the badge the same way, still keeping its space.
     */
    fun setIndexText(index: String?) {
        findViewById<TextView>(R.id.order_info_item_index).visibility = if (TextUtils.isEmpty(index))
            View.INVISIBLE
        else
            View.VISIBLE
        findViewById<TextView>(R.id.order_info_item_index).text = index
    }

    fun setIndexTextColor(indexColor: Int) {
        if (indexColor != -1) {
            findViewById<TextView>(R.id.order_info_item_index).setTextColor(indexColor)
        }
    }

    fun setIndexTextSize(size: Int) {
        if (size != -1) {
            findViewById<TextView>(R.id.order_info_item_index).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, size.toFloat())
        }
    }

    fun setLeftColor(titleColor: Int) {
        if (titleColor != -1) {
            findViewById<TextView>(R.id.order_info_item_title).setTextColor(titleColor)
        }
    }

    /**
     * End ellipsizing is set in both modes, so a single-line title that overflows ends with an
     * ellipsis.
     */
    fun setLeftMultiLine(multiLine: Boolean) {
        findViewById<TextView>(R.id.order_info_item_title).isSingleLine = !multiLine
        findViewById<TextView>(R.id.order_info_item_title).ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Resolves the resource first, so an unknown id throws from getString before the tag changes.
     */
    fun setLeftTag(titleTagResId: Int) {
        setLeftTag(resources.getString(titleTagResId))
    }

    /**
     * Empty or null hides the tag with GONE, so unlike the badge it then takes no space.
     */
    fun setLeftTag(titleTagStr: String?) {
        findViewById<TextView>(R.id.order_info_item_title_label).visibility = if (TextUtils.isEmpty(
                titleTagStr)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.order_info_item_title_label).text = titleTagStr
    }

    fun setLeftText(titleRes: Int) {
        findViewById<TextView>(R.id.order_info_item_title).setText(titleRes)
    }

    fun setLeftText(title: String?) {
        findViewById<TextView>(R.id.order_info_item_title).text = title
    }

    fun setLeftTextSize(titleSize: Int) {
        if (titleSize != -1) {
            findViewById<TextView>(R.id.order_info_item_title).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        }
    }

    /**
     * Switches between the default and default bold typefaces, so any custom typeface from the
     * layout is replaced either way.
     */
    fun setRightBold(contentBold: Boolean) {
        findViewById<TextView>(R.id.order_info_item_info).typeface = if (contentBold)
            Typeface.DEFAULT_BOLD
        else
            Typeface.DEFAULT
    }

    fun setRightColor(contentColor: Int) {
        if (contentColor != -1) {
            findViewById<TextView>(R.id.order_info_item_info).setTextColor(contentColor)
        }
    }

    fun setRightMultiLine(multiLine: Boolean) {
        findViewById<TextView>(R.id.order_info_item_info).isSingleLine = !multiLine
        findViewById<TextView>(R.id.order_info_item_info).ellipsize = TextUtils.TruncateAt.END
    }

    fun setRightTag(contentTagResId: Int) {
        setRightTag(resources.getString(contentTagResId))
    }

    fun setRightTag(contentTagStr: String?) {
        findViewById<TextView>(R.id.order_info_item_info_label).visibility = if (TextUtils.isEmpty(
                contentTagStr)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.order_info_item_info_label).text = contentTagStr
    }

    /**
     * solid gives white text on bg_red_solid; otherwise it gives theme_positive text on
     * bg_red_line. Text color and background are changed together.
     */
    fun setRightTagBgSolid(solid: Boolean) {
        findViewById<TextView>(R.id.order_info_item_info_label).setTextColor(
                ResourcesCompat.getColor(resources,
                        if (solid) R.color.white else R.color.theme_positive,
                        null))
        findViewById<TextView>(R.id.order_info_item_info_label).background = ResourcesCompat.getDrawable(
                resources, if (solid) R.drawable.bg_red_solid else R.drawable.bg_red_line, null)
    }

    fun setRightText(contentRes: Int) {
        findViewById<TextView>(R.id.order_info_item_info).setText(contentRes)
    }

    fun setRightText(content: CharSequence?) {
        findViewById<TextView>(R.id.order_info_item_info).text = content
    }

    fun setRightTextSize(contentSize: Int) {
        if (contentSize != -1) {
            findViewById<TextView>(R.id.order_info_item_info).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, contentSize.toFloat())
        }
    }

    /**
     * A null time leaves the current text untouched. Otherwise the Long is passed to DateUtil as a
     * string and shown with the given pattern.
     */
    fun setRightTime(time: Long?) {
        if (time != null) {
            findViewById<TextView>(R.id.order_info_item_info).text = DateUtil.formatTimestamp(
                    time.toString(), "yyyy-MM-dd HH:mm:ss")
        }
    }

    /**
     * Applies the same pixel size to both sides; -1 leaves both unchanged.
     */
    fun setTextSize(textSize: Int) {
        this.setLeftTextSize(textSize)
        this.setRightTextSize(textSize)
    }
}
