/*
 * Base cash-input screen: the subclass supplies the amount due in fen and performs the payment.
 * Each change in NumberInputView calls validate, which shows the typed value as the received
 * amount and recomputes the change. refreshAmounts sets the due, received and change rows
 * together. When the pay button is pressed, the received text is parsed back to fen and passed to
 * submitPay only if it covers the amount due.
 */
package com.youzan.meiye.pay.ui.amount

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.common.base.RxActivity
import com.youzan.meiye.common.widget.ListInfoItemView
import com.youzan.meiye.pay.R
import com.youzan.meiye.pay.widget.NumberInputView
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.mobile.zanlog.ZanLog

/**
 * 通用输入金额的界面
 */
abstract class AmountInputActivity : RxActivity(), View.OnClickListener, NumberInputView.NumberInputValidator {
    private var numberInput: NumberInputView? = null
    private var payButton: TextView? = null
    private var realPayItem: ListInfoItemView? = null
    private var receiveItem: ListInfoItemView? = null
    private var giveItem: ListInfoItemView? = null

    /**
     * 获取当前订单的应收费用
     * @return 订单的应收费用
     */
    abstract fun getPayAmount(): Long

    /**
     * 提交支付请求
     * @param amount 实收金额(分)
     */
    abstract fun submitPay(amount: Long)

    /**
     * Rejects amounts below the amount due and shows a toast. An amount equal to the amount due
     * passes, so exact payment with no change is accepted.
     */
    private fun checkEnoughMoney(amount: Long): Boolean {
        return if (amount < getPayAmount()) {
            ToastHelper.showToast(R.string.cash_pay_toast_not_enough_money)
            false
        } else {
            true
        }
    }

    /**
     * Change is received minus due; for example, 10000 received against 8800 due gives 1200. The
     * row is shown only when the change is positive and is otherwise made INVISIBLE, so it keeps
     * its place in the layout.
     */
    private fun updateGiveItem(amount: Long) {
        val giveAmount = amount - getPayAmount()
        if (giveAmount > 0) {
            giveItem?.visibility = View.VISIBLE
            giveItem?.setContentColor(ContextCompat.getColor(this, R.color.dialog_positive))
            giveItem?.content = AmountUtil.formatYuan(giveAmount)
            giveItem?.setTitle(getString(R.string.cash_pay_title_give_money))
        } else {
            giveItem?.visibility = View.INVISIBLE
        }
    }

    /**
     * 实付金额为订单的应收，收取金额为 实付+找零
     * @param amount 收取金额
     */
    protected fun refreshAmounts(amount: Long) {
        realPayItem?.content = AmountUtil.formatYuan(getPayAmount())
        receiveItem?.content = AmountUtil.formatYuan(amount)
        updateGiveItem(amount)
    }

    /**
     * 当数据输入时，NumberInputView会回调到这个方法判断是否合法
     * @param value 输入数额的字符串
     * @return 总是返回true
     */
    override fun validate(value: String): Boolean {
        // The raw string goes into the received row unformatted, while the change is computed from
        // that string parsed to fen. Input is never rejected here.
        receiveItem?.content = value
        updateGiveItem(AmountUtil.parseFen(value))
        return true
    }

    override fun setLoading(loading: Boolean) {

    }

    override fun getContainerLayoutId() = R.layout.activity_cash_pay

    override fun initViews() {
        numberInput = viewFinder.findView(R.id.view_number_input) as NumberInputView?
        payButton = viewFinder.findViewWithClick(R.id.btn_pay, this) as TextView?

        realPayItem = viewFinder.findView(R.id.item_real_pay) as ListInfoItemView?
        receiveItem = viewFinder.findView(R.id.item_receive_pay) as ListInfoItemView?
        giveItem = viewFinder.findView(R.id.item_give_money) as ListInfoItemView?

        numberInput?.setNumberInputListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_pay -> {
                ZanLog.info(logTag, "onClick value= " + receiveItem?.content)
                // The amount paid is read back from the displayed received row, so it is whatever
                // validate or refreshAmounts last wrote there.
                val amount = AmountUtil.parseFen(receiveItem?.content)
                if (checkEnoughMoney(amount)) {
                    submitPay(amount)
                }
            }
        }
    }

}
