/*
 * Builds a payment button as a centred vertical LinearLayout around an inflated icon and text. The
 * constructor reads optional XML attributes for the text, the icon, and the normal and pressed
 * colours. setBackgroundColors turns a colour pair into a state-dependent rounded background.
 * Callers that create the button in code get the defaults and use the public setters instead.
 */
package com.youzan.meiye.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.youzan.meiye.base.utils.DensityUtil
import com.youzan.meiye.common.CommonResources

class PaymentButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private var iconView: ImageView? = null
    private var textView: TextView? = null

    init {
        gravity = Gravity.CENTER
        orientation = VERTICAL
        val view = LayoutInflater.from(context).inflate(CommonResources.layout.view_payment_button, this, true)
        iconView = view.findViewById(CommonResources.id.payment_icon)
        textView = view.findViewById(CommonResources.id.payment_text)

        // With null attrs, as when the button is created in code, every read returns its default.
        // The text is null and shown as empty, both colours are white so no background is set, and
        // there is no icon.
        val array = context.obtainStyledAttributes(attrs, CommonResources.styleable.PaymentButton)
        val text = array.getString(CommonResources.styleable.PaymentButton_PaymentButtonText)
        val colorId = array.getColor(CommonResources.styleable.PaymentButton_PaymentButtonColorNormal, Color.WHITE)
        val colorPressedId = array.getColor(CommonResources.styleable.PaymentButton_PaymentButtonColorPressed, Color.WHITE)
        val iconId = array.getDrawable(CommonResources.styleable.PaymentButton_PaymentButtonIcon)
        setButtonText(text)

        if (iconId != null) {
            iconView?.setImageDrawable(iconId)
        }

        // white doubles as the "not set" marker for both colours
        if (colorId != Color.WHITE && colorPressedId != Color.WHITE) {
            setBackgroundColors(colorId, colorPressedId)
        }
        // All values were copied into locals above, so the TypedArray can be recycled before the
        // constructor ends.
        array.recycle()
    }

    fun setBackgroundColors(normalColor: Int, pressedColor: Int) {
        val normal = GradientDrawable()
        normal.shape = GradientDrawable.RECTANGLE
        normal.cornerRadius = DensityUtil.dp2px(context, 2.0).toFloat()
        normal.setColor(normalColor)

        val pressed = GradientDrawable()
        pressed.shape = GradientDrawable.RECTANGLE
        pressed.cornerRadius = DensityUtil.dp2px(context, 2.0).toFloat()
        pressed.setColor(pressedColor)

        val states = StateListDrawable()
        // The pressed entry must come first because StateListDrawable takes the first matching
        // state set, and an enabled, pressed button also matches the plain enabled entry. A
        // disabled button matches neither entry, so no background is drawn.
        states.addState(intArrayOf(android.R.attr.state_enabled,
                android.R.attr.state_pressed), pressed)
        states.addState(intArrayOf(android.R.attr.state_enabled), normal)
        background = states
    }

    fun setButtonIcon(res: Int) {
        iconView?.setImageResource(res)
    }

    fun setButtonText(title: String?) {
        textView?.text = title ?: ""
    }
}
