/*
 * Lays out payment choices as rows of three PaymentButtons, each built from an integer type code,
 * and reports the chosen type to a PaymentSelectListener. The member-asset text and colours set by
 * updateAsset are copied into a button only when setPaymentTypes creates it, so updateAsset has to
 * run before setPaymentTypes to show on screen. tipText and payMoney, by contrast, are read at
 * click time and apply at once. A click can be stopped by a message dialog instead of reaching the
 * listener.
 */
package com.youzan.meiye.common.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.DensityUtil
import com.youzan.meiye.common.CommonResources
import com.youzan.meiye.ui.common.DialogHelper

class PaymentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private var listener: PaymentSelectListener? = null
    private var payMoney = 0L
    private var assetText = ""
    private var tipText = ""
    /**
     * Lower bound for card swipes, compared with payMoney in the same units: an amount of 5 is
     * refused with a dialog, while 0 and 10 both pass.
     */
    private val maxPayMoney = 10
    private var minHeight = 0
    private var padding = 0
    private var bgColor = 0
    private var pressedBgColor = 0

    init {
        setBackgroundResource(CommonResources.color.white)
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        // 75dp and 8dp are converted to pixels once. The padding value is used both for this
        // layout's padding and for each button's margins.
        minHeight = DensityUtil.dp2px(context, 75.0)
        padding = DensityUtil.dp2px(context, 8.0)
        setPadding(padding, padding, padding, padding)
        assetText = context.getString(CommonResources.string.payment_member_asset)
        bgColor = ContextCompat.getColor(context, CommonResources.color.btn_payment_member_asset_bg)
        pressedBgColor = ContextCompat.getColor(context, CommonResources.color.btn_payment_member_asset_bg_press)
    }

    private fun createButton(type: Int): PaymentButton {
        val button = PaymentButton(context)
        // Equal weight 1 gives the three buttons of a row equal widths. LinearLayout.LayoutParams
        // extends MarginLayoutParams, so the cast below holds.
        button.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        val lp = button.getLayoutParams() as ViewGroup.MarginLayoutParams
        lp.setMargins(padding, padding, padding, padding)
        button.minimumHeight = minHeight
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in this order: a type 4 button with a non-empty tip shows the tip,
                // and a type 3 button with an amount strictly between 0 and maxPayMoney shows an
                // error. Anything else goes to the listener, which may still be null.
                if (type == 4 && tipText.isNotEmpty()) {
                    showDialog(tipText)
                } else if (type == 3 && payMoney > 0 && payMoney < maxPayMoney) {
                    showDialog(context.getString(CommonResources.string.payment_swipe_money_error)) //金额太小
                } else {
                    listener?.onPaymentSelected(type)
                }
            }
        })

        when (type) {
            1 -> {
                button.setButtonIcon(CommonResources.drawable.ic_wechatalipay)
                button.setButtonText(context.getString(CommonResources.string.payment_wechat_alipay))
                button.setBackgroundColors(ContextCompat.getColor(context, CommonResources.color.btn_payment_wechat_alipay_bg), ContextCompat.getColor(context, CommonResources.color.btn_payment_wechat_alipay_bg_press))
            }

            2 -> {
                button.setButtonIcon(CommonResources.drawable.ic_cash)
                button.setButtonText(context.getString(CommonResources.string.payment_cash))
                button.setBackgroundColors(ContextCompat.getColor(context, CommonResources.color.btn_payment_cash_bg), ContextCompat.getColor(context, CommonResources.color.btn_payment_cash_bg_press))
            }

            3 -> {
                button.setButtonIcon(CommonResources.drawable.ic_creditcard)
                button.setButtonText(context.getString(CommonResources.string.payment_swipe_card))
                button.setBackgroundColors(ContextCompat.getColor(context, CommonResources.color.btn_payment_swipe_card_bg), ContextCompat.getColor(context, CommonResources.color.btn_payment_swipe_card_bg_press))
            }

            4 -> {
                button.setButtonIcon(CommonResources.drawable.ic_vip)
                button.setButtonText(assetText)
                button.setBackgroundColors(bgColor, pressedBgColor)
            }

            else -> {
                // This is a placeholder slot: INVISIBLE keeps its share of the row, so the filled
                // buttons keep the same width as in a full row.
                button.setButtonIcon(CommonResources.drawable.ic_cash)
                button.setButtonText(context.getString(CommonResources.string.payment_unknown))
                button.setBackgroundColors(ContextCompat.getColor(context, CommonResources.color.btn_payment_swipe_card_bg), ContextCompat.getColor(context, CommonResources.color.btn_payment_swipe_card_bg_press))
                button.setVisibility(View.INVISIBLE)
                // setOnClickListener above made the button clickable, so this must come after it
                // to take effect.
                button.isClickable = false
            }
        }
        return button
    }

    private fun showDialog(msg: String) {
        DialogHelper.createMessageDialog(context, msg,
                context.getString(CommonResources.string.known), null, true)

    }

    /**
     * There are three outcomes. A member whose asset covers payMoney, e.g. 500 against 300, gets
     * the normal text and colours and an empty tip, so clicks reach the listener. A member with
     * less gets the not-enough text, disabled colours and a tip showing the formatted asset. A
     * non-member keeps the normal text but gets disabled colours and the not-member tip.
     */
    fun updateAsset(payMoney: Long, asset: Long, fromMember: Boolean) {
        if (fromMember) {
            // The asset argument only feeds the tip text. The amount checked on click comes
            // from setPayMoney.
            if (asset >= payMoney) {
                assetText = context.getString(CommonResources.string.payment_member_asset)
                bgColor = ContextCompat.getColor(context, CommonResources.color.btn_payment_member_asset_bg)
                pressedBgColor = ContextCompat.getColor(context, CommonResources.color.btn_payment_member_asset_bg_press)
                tipText = ""
            } else {
                assetText = context.getString(CommonResources.string.payment_member_asset_not_enough)
                bgColor = ContextCompat.getColor(context, CommonResources.color.btn_payment_disable_bg)
                pressedBgColor = ContextCompat.getColor(context, CommonResources.color.btn_payment_disable_bg_press)
                tipText = String.format(context.getString(CommonResources.string.payment_member_tip_not_enough), AmountUtil.formatYuan(asset))
            }
        } else {
            assetText = context.getString(CommonResources.string.payment_member_asset)
            bgColor = ContextCompat.getColor(context, CommonResources.color.btn_payment_disable_bg)
            pressedBgColor = ContextCompat.getColor(context, CommonResources.color.btn_payment_disable_bg_press)
            tipText = context.getString(CommonResources.string.payment_member_tip_not_member)
        }
    }

    fun setPaymentTypes(vararg types: Int) {
        // Clearing first lets repeated calls replace the buttons. For types 1, 2, 3, 4 the rows
        // are [1, 2, 3] and [4, 0, 0], where 0 is a hidden placeholder; an empty list leaves the
        // layout empty.
        removeAllViews()
        // three buttons per row, missing slots filled with hidden placeholders
        for (index in 0 until types.size step 3) {
            val row = LinearLayout(context)
            row.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL

            row.addView(createButton(types[index]))
            if (index + 1 < types.size) {
                row.addView(createButton(types[index + 1]))
            } else {
                row.addView(createButton(0))
            }
            if (index + 2 < types.size) {
                row.addView(createButton(types[index + 2]))
            } else {
                row.addView(createButton(0))
            }
            addView(row)
        }
    }

    /**
     * Read on each click, so it may be updated after the buttons exist.
     */
    fun setPayMoney(realPay: Long) {
        payMoney = realPay
    }

    fun setPaymentLayoutListener(paymentSelectListener: PaymentSelectListener) {
        listener = paymentSelectListener
    }

    interface PaymentSelectListener {
        fun onPaymentSelected(paymentType: Int)
    }
}
