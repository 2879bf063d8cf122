/*
 * Shows a recharge QR code for an order and opens the payment success screen when the recharge is
 * confirmed. initPresenter creates a GetRechargeQrCodePresenter and reads the order detail from
 * the "order_detail" argument. clearViewCache displays the formatted amount and requests a
 * recharge QR code by order number. The presenter's callbacks then render the base64 image, toggle
 * the QR area on error, show a failure on timeout, or build an OrderPayEntity from the order's
 * realPay and the result's channel type for PaySuccessActivity.
 */
package com.youzan.meiye.pay.ui.recharge

import android.app.Activity
import android.util.Log
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.model.order.OrderPayEntity
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.recharge.GetRechargeQrCodePresenter
import com.youzan.meiye.pay.ui.BaseQrCodePayFragment
import com.youzan.meiye.pay.ui.PaySuccessActivity
import com.youzan.meiye.payapi.model.CheckRechargeResult
import com.youzan.meiye.payapi.model.GetQrCodeResult

@AutoLifePresenterClass
class RechargeQrFragment : BaseQrCodePayFragment(), GetRechargeQrCodePresenter.GetRechargeQrCodeView {
    @AutoLifePresenter
    private var presenter: GetRechargeQrCodePresenter? = null
    /**
     * Null when the arguments carry no "order_detail", in which case clearViewCache requests
     * nothing.
     */
    private var orderDetail: OrderDetailEntity? = null

    override fun initPresenter() {
        presenter = GetRechargeQrCodePresenter()
        orderDetail = arguments?.getParcelable("order_detail")
    }

    override fun showQrCode(getQrCodeResult: GetQrCodeResult) {
        Log.i(logTag, "getQrCodeSuccess code=" + JsonUtil.toJson(getQrCodeResult))
        setQrVisible(false)
        val imgOfBase64 = getQrCodeResult.imgOfBase64
        // Passes only the base64 image field, so this goes to the inherited showQrCode overload
        // rather than back into this method.
        showQrCode(imgOfBase64)
    }

    override fun showError(msg: String) {
        // Errors only toggle the QR area; no message is shown.
        setQrVisible(true)
    }

    override fun showRechargeResult(checkRechargeResult: CheckRechargeResult) {
        var entity = OrderPayEntity().apply {
            // Requires orderDetail, because the !! throws if the argument was missing.
            receivePay = orderDetail!!.realPay
            channelType = checkRechargeResult.channelType
        }
        PaySuccessActivity.Launcher.start(activity as Activity, orderDetail, entity)
    }

    override fun showTimeout(errorMsg: String) {
        Log.i(logTag, "rechargeFail msg=" + errorMsg)
        // A timeout shows the failure state with the presenter's message.
        showFailure(errorMsg)
    }

    /**
     * Loading state is ignored by this screen.
     */
    override fun setLoading(loading: Boolean) {

    }

    override fun clearViewCache() {
        // Skips both the amount display and the QR request when no order detail was passed.
        orderDetail?.let {
            setAmount(AmountUtil.formatAmountWithUnit(it.realPay))
            presenter?.getRechargeQrCode(it.orderNo)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
