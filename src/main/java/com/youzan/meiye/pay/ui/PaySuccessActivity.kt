/*
 * Success screen shown after a payment. The companion start marks the order as paid, with state 40
 * and the current minute as pay time, and appends the converted payment to its payments. It then
 * stores the order and the optional print info in companion fields, launches this activity and
 * finishes the caller. initViews checks the order number, shows the amount, posts a pay-success
 * intent on EventBus, prints a receipt automatically and logs an analytics event. When a printer
 * is detected, each print starts a five-second countdown that disables the print button. The end
 * of the countdown, onFailure and onStop each re-enable it, and onDestroy clears the companion
 * fields.
 */
package com.youzan.meiye.pay.ui

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.youzan.cashier.support.utils.DeviceHelper
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.DateUtil
import com.youzan.meiye.common.base.NoToolbarActivity
import com.youzan.meiye.common.bus.EventBus
import com.youzan.meiye.common.model.order.OrderPayEntity
import com.youzan.meiye.common.print.ReceiptPrinter
import com.youzan.meiye.common.utils.SwipeCardUtil
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.R
import com.youzan.meiye.payapi.PayConstants
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.mobile.analytics.Analytics
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.pay.sdk.bean.PrintInfo
import rx.Subscriber

class PaySuccessActivity : NoToolbarActivity(), View.OnClickListener, ReceiptPrinter.PrintCallback {

    private var printButton: TextView? = null
    private var continueButton: TextView? = null
    /**
     * Created on the first startCountDown call and reused for every later print;
     * updatePrintState(true) cancels it.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun setLoading(loading: Boolean) {
    }

    companion object Launcher {

        /**
         * start sets these before the activity starts, and onDestroy clears them, so they hold
         * data for one success screen at a time.
         */
        private var sOrderDetail: OrderDetailEntity? = null
        /**
         * Used only by the manual sale print in onClick; when it is null that print is skipped,
         * but doPrint(false) still runs.
         */
        private var sPrintInfo: PrintInfo? = null

        /**
         * @param printInfo 可打印的订单信息
         */
        @JvmStatic
        fun start(activity: Activity, orderDetailEntity: OrderDetailEntity?,
                   payInNewwayEntity: OrderPayEntity?, printInfo: PrintInfo? = null) {
            // order state: paid
            orderDetailEntity?.orderState = 40
            orderDetailEntity?.payTime = DateUtil.getCurrentMinute().time
            if (orderDetailEntity?.payments == null) {
                orderDetailEntity?.payments = ArrayList()
            }
            // The payment is replaced by the converted one, which is null when payInNewwayEntity
            // is null, and that same object is also appended to payments, so each start call on
            // the same entity adds one entry.
            orderDetailEntity?.payment = payInNewwayEntity?.convertPayment()
            orderDetailEntity?.payments!!.add(orderDetailEntity?.payment)
            // The order goes to the new activity through this static field rather than as an
            // intent extra; initViews reads it.
            sOrderDetail = orderDetailEntity
            sPrintInfo = printInfo
            val i = Intent(activity, PaySuccessActivity::class.java)
            activity.startActivity(i)
            // Finishing the caller takes the payment screen out of the back stack, so leaving this
            // screen does not return to it.
            activity.finish()
        }
    }

    override fun onFailure() {
        // 刷新打印button
        updatePrintState(true)
    }

    override fun getContainerLayoutId(): Int {
        return R.layout.activity_pay_success
    }

    override fun initViews() {
        // A missing order number, which includes the case where start was never called and the
        // field is null, shows a toast and closes the screen before any view is bound.
        if (sOrderDetail?.orderNo.isNullOrEmpty()) {
            ToastHelper.showToast(R.string.intent_error)
            finish()
            return
        }
        printButton = findViewById(R.id.print_shopping_receipt)
        printButton?.setOnClickListener(this)
        continueButton = findViewById(R.id.continue_pay)
        continueButton?.setOnClickListener(this)
        (findViewById<TextView>(R.id.tv_amount)).text = AmountUtil.formatAmountWithUnit(sOrderDetail?.realPay ?: 0)
        
        // Posted once on each initViews, with the paid order detail under the extra
        // "order_detail".
        val intent = Intent(PayConstants.paySuccessAction)
        intent.putExtra("order_detail", sOrderDetail)
        EventBus.getInstance().post(intent)
        // Automatic print passes true here, while a tap on the print button passes false.
        doPrint(true)

        Analytics.getInstance().onEvent(context, "success_order_type", getOrderTypeName())

    }

    override fun initData() {
    }

    override fun onClick(view: View?) {
        // When no printer is detected, a tap on the print button does nothing.
        if (view == printButton) {
            // 检测是否有外接设备
            val detectPrinter = DeviceHelper.createPrinter(context)
            if (detectPrinter != null) {
                if (sPrintInfo != null) {
                    // 刷新打印button
                    updatePrintState(true)
                    // updatePrintState(true) first cancels any running countdown. The sale print
                    // then reports onNext to onSuccess, which does nothing, and an error to
                    // onFailure, which re-enables the button, while doPrint(false) below starts
                    // the countdown again.
                    SwipeCardUtil.printSale(context, sPrintInfo).subscribe(
                            object : Subscriber<Boolean>() {
                                override fun onNext(hasPrint: Boolean?) {
                                    onSuccess()
                                }

                                override fun onCompleted() {
                                }

                                override fun onError(e: Throwable) {
                                    onFailure()
                                }
                            }
                    )
                }
                doPrint(false)
            }
        } else if (view == continueButton) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        sOrderDetail = null
        sPrintInfo = null
    }

    private fun doPrint(hasTakeandPrint: Boolean) {
        // 检测是否有外接设备
        val detectPrinter = DeviceHelper.createPrinter(context)
        if (detectPrinter == null) {
            ZanLog.info(logTag, "doPrint detectPrinter==null")
        } else {
            ZanLog.info(logTag, "doPrint startCountDownTimer")
            startCountDown()
            // This activity is passed as the PrintCallback, so a failed print reaches onFailure
            // and cancels the countdown.
            ReceiptPrinter.printReceipt(context, sOrderDetail, hasTakeandPrint, false, this)
        }
    }

    /**
     * 恢复打印按钮状态
     */
    private fun updatePrintState(cancelTimer: Boolean) {
        if (cancelTimer) {
            countDownTimer?.cancel()
        }
        // 恢复可点击状态
        printButton?.isEnabled = true
        printButton?.text = getString(R.string.payment_success_btn_print)
    }

    private fun startCountDown() {
        if (countDownTimer == null) {
            // 5000 ms in total with a tick every 1000 ms; onTick shows the whole seconds left by
            // integer division, so 3200 ms left shows 3.
            countDownTimer = object : CountDownTimer(5000, 1000) {
                override fun onFinish() {
                    // Passes false because the timer has already finished and has nothing to
                    // cancel.
                    updatePrintState(false)
                }

                override fun onTick(millisUntilFinished: Long) {
                    printButton?.isEnabled = false
                    printButton?.text = String.format(getString(R.string.payment_success_btn_print_format), millisUntilFinished / 1000)
                }
            }
        }
        countDownTimer!!.start()
    }

    override fun onStop() {
        super.onStop()
        // Stops ticks while the screen is not visible and leaves the button ready for the return.
        updatePrintState(true)
    }



    private fun getOrderTypeName(): String {
        // Maps order type codes to analytics labels; for example type 8 gives "product", while a
        // null order or any unlisted code gives "other".
        return when (sOrderDetail?.type) {
            0 -> {
                // 项目订单
                "service"
            }
            2 -> {
                // 充值
                "recharge"
            }
            3 -> {
                // 现金订单
                "cash"
            }
            1 -> {
                "card"
            }
            8 -> {
                "product"
            }
            4 -> {
                // 台卡
                "table_card"
            }
            else -> {
                "other"
            }
        }
    }

    /**
     * Needs no UI change, because the end of the countdown re-enables the print button.
     */
    override fun onSuccess() {
        // nothing here
    }
}
