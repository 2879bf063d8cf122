/*
 * Shows a payment QR code for a checkout order and opens the payment success screen once the order
 * is paid. initPresenter creates the QrCodePresenter and reads the order detail from the
 * "order_detail" argument. clearViewCache then shows the formatted amount and asks the presenter
 * for a QR code by order number. The presenter's view callbacks finish the flow: a loaded code's
 * base64 image goes to showQrCode, errors and timeouts switch the QR area or show a failure, and a
 * pay result builds an OrderPayEntity for PaySuccessActivity.
 */
package com.youzan.meiye.pay.ui.pay

import android.app.Activity
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.model.order.OrderPayEntity
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.checkout.QrCodePresenter
import com.youzan.meiye.pay.ui.BaseQrCodePayFragment
import com.youzan.meiye.pay.ui.PaySuccessActivity
import com.youzan.meiye.payapi.model.CheckPayResult
import com.youzan.meiye.payapi.model.GetQrCodeResult
import com.youzan.mobile.zanlog.ZanLog

@AutoLifePresenterClass
class CheckoutQrFragment : BaseQrCodePayFragment(), QrCodePresenter.QrCodeView {

    @AutoLifePresenter
    private var presenter: QrCodePresenter? = null
    /**
     * Set only in initPresenter, and stays null when the arguments carry no "order_detail".
     */
    private var orderDetail: OrderDetailEntity? = null

    override fun onPayResult(checkPayResult: CheckPayResult) {
        val entity = OrderPayEntity().apply {
            // Requires orderDetail to be set, because the !! throws otherwise; the received amount
            // is the order's realPay, not a value from the result.
            receivePay = orderDetail!!.realPay
            channelType = checkPayResult.channelType
        }
        // The cast requires the fragment to still be attached to an activity when the result
        // arrives.
        PaySuccessActivity.Launcher.start(activity as Activity, orderDetail, entity)
    }

    override fun onQrCodeLoaded(getQrCodeResult: GetQrCodeResult) {
        ZanLog.info(logTag, "getQrCodeSuccess " + JsonUtil.toJson(getQrCodeResult))
        // The success path passes false and onQrCodeError passes true.
        setQrVisible(false)
        val base64 = getQrCodeResult.imgOfBase64
        showQrCode(base64)
    }

    override fun onQrCodeError(msg: String) {
        setQrVisible(true)
    }

    override fun onPayTimeout(errorMsg: String) {
        showFailure(errorMsg)
    }

    override fun clearViewCache() {
        ZanLog.info(logTag, "RequestQrCode 订单编号" + orderDetail?.orderNo)
        // With no order detail, neither the amount nor a QR request is issued.
        orderDetail?.let {
            setAmount(AmountUtil.formatAmountWithUnit(it.realPay))
            presenter?.requestQrCode(it.orderNo)
        }
    }

    /**
     * Loading state is ignored by this screen.
     */
    override fun setLoading(loading: Boolean) {}

    override fun initPresenter() {
        presenter = QrCodePresenter()
        orderDetail = arguments?.getParcelable("order_detail")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
