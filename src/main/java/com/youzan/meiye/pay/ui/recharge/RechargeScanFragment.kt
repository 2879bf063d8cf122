/*
 * Scans a customer's pay code for a recharge order, sends it to RechargePresenter, and opens
 * PaySuccessActivity when the recharge is confirmed. On an error or a scan timeout it shows a
 * dialog that either retries or closes the activity. The order arrives through the arguments and
 * is read in onCreate. The PayInputEntity is built on the first scan and reused, so later scans
 * change only payCode. onViewCreated and showRechargeResult dereference realPay with !!, so the
 * fragment must be created with an order whose realPay is set.
 */
package com.youzan.meiye.pay.ui.recharge

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.common.model.order.OrderPayEntity
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.R
import com.youzan.meiye.pay.recharge.RechargePresenter
import com.youzan.meiye.pay.ui.PaySuccessActivity
import com.youzan.meiye.pay.ui.ScanPayFragment
import com.youzan.meiye.payapi.model.CheckRechargeResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.ui.common.DialogHelper
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.scan.FinderView
import android.content.Context

class RechargeScanFragment : ScanPayFragment(), RechargePresenter.RechargeView {

    companion object FACTORY {
        /**
         * Stores the order under "order_detail", the same key onCreate reads back.
         */
        fun newInstance(orderEntity: OrderDetailEntity): RechargeScanFragment {
            val fragment = RechargeScanFragment()
            val bundle = Bundle()
            bundle.putParcelable("order_detail", orderEntity)
            bundle.putInt("extra_layout", R.layout.fragment_pay_scan)
            bundle.putInt("decoder_flags", 1)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var presenter: RechargePresenter? = null
    private var orderDetail: OrderDetailEntity? = null
    private var payInput: PayInputEntity? = null
    private var TAG: String = "RechargeScanFragment"

    /**
     * Builds a new request from the order, with realPay falling back to 0 when it is null. It is
     * only called while payInput is null, so an existing request keeps these values.
     */
    private fun restartCountdown() {
        payInput = PayInputEntity()
        payInput!!.orderNo = orderDetail?.orderNo
        payInput!!.bankAccountType = 102
        payInput!!.realPayMoney = orderDetail?.realPay ?: 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = RechargePresenter()
        presenter?.setView(this)
        orderDetail = arguments?.getParcelable("order_detail")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the arguments held no order or realPay is null.
        val amountStr = AmountUtil.formatAmountWithUnit(orderDetail?.realPay!!)
        setAmountText(amountStr)
        // Sizes the scan frame from the display, for example 810 by 768 pixels on a 1080 by 1920
        // screen (75% of the width, 40% of the height).
        val metric = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metric)
        (finderView as FinderView?)?.setFrameSize(
            (metric.widthPixels * 0.75).toInt(),
            (metric.heightPixels * 0.4).toInt()
        )
    }

    override fun showRechargeResult(checkRechargeResult: CheckRechargeResult) {
        val result = OrderPayEntity().apply {
            // The amount shown as received comes from the order, not from the recharge result.
            receivePay = orderDetail?.realPay!!
            channelType = checkRechargeResult.channelType
        }
        PaySuccessActivity.start(
            activity as Activity,
            orderDetail,
            result
        )
    }

    override fun onAssetDetailNo(assetDetailNo: String) {
    }

    override fun setLoading(loading: Boolean) {

    }

    override fun showError(msg: String) {
        // The first button restarts the countdown and camera preview so the customer can scan
        // again. The second button finishes the host activity.
        DialogHelper.createTwoButtonDialog(
            context,
            null,
            msg,
            getString(R.string.third_pay_repay_btn),
            getString(R.string.back),
            DialogInterface.OnClickListener { dialog, which ->
                startCountdown()
                startPreview(true)
            },
            DialogInterface.OnClickListener { dialog, which -> activity?.finish() }, true
        )
    }

    override fun onPayCodeScanned(code: String) {
        ZanLog.info(TAG, "questPay code = $code")
        // Creates the request lazily on the first scanned code.
        if (payInput == null) {
            restartCountdown()
        }
        payInput!!.payCode = code
        presenter?.recharge(payInput!!)
    }

    override fun onPayTimeout(msg: String) {
        ZanLog.info(TAG, "scanResultFail error = $msg")
        showError(msg)
    }

    /**
     * Throws when the fragment is not attached, because it narrows the nullable context to
     * non-null.
     */
    override fun getContext(): Context {
        return super.getContext()!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unbinds the presenter so its callbacks stop once the view is destroyed.
        presenter?.detach()
    }
}
