package com.youzan.meiye.pay.ui.pay

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.common.model.order.OrderPayEntity
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.R
import com.youzan.meiye.pay.checkout.PayPresenter
import com.youzan.meiye.pay.ui.PaySuccessActivity
import com.youzan.meiye.pay.ui.ScanPayFragment
import com.youzan.meiye.payapi.model.CheckPayResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.ui.common.DialogHelper
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.scan.FinderView

class CheckoutScanFragment : ScanPayFragment(), PayPresenter.PayView {

    private var tag = "PayScanFragment"
    private var presenter: PayPresenter? = null

    private var orderDetail: OrderDetailEntity? = null
    private var payInput: PayInputEntity? = null

    override fun getContext(): Context = super.getContext()!!

    /**
     * newInstance is the way to build this fragment with the arguments that onCreate and the
     * scanner base class read back.
     */
    companion object FACTORY {

        fun newInstance(orderEntity: OrderDetailEntity): CheckoutScanFragment {
            val fragment = CheckoutScanFragment()
            val bundle = Bundle()
            bundle.putParcelable("order_detail", orderEntity)
            bundle.putInt("extra_layout", R.layout.fragment_pay_scan)
            bundle.putInt("decoder_flags", 1)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Called lazily from onPayCodeScanned, so the entity reflects orderDetail as it stands at the
     * first scan.
     */
    private fun createPayInput() {
        payInput = PayInputEntity().apply {
            orderNo = orderDetail?.orderNo
            // Fixed account type for scan payments; CashRechargeActivity sets 201 for cash
            // instead.
            bankAccountType = 102
            // Falls back to 0 when the order detail or its realPay is missing.
            realPayMoney = orderDetail?.realPay ?: 0L
        }
    }

    /**
     * The presenter and order detail are set up here, before onViewCreated reads orderDetail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = PayPresenter()
        presenter?.setView(this)
        orderDetail = arguments?.getParcelable("order_detail")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires an order detail, because the !! throws when the argument was absent.
        setAmountText(AmountUtil.formatAmountWithUnit(orderDetail?.realPay!!))
        val display = DisplayMetrics()
        // Fills display with the current screen size in pixels.
        activity?.windowManager!!.defaultDisplay.getMetrics(display)
        // The finder frame is 75% of the screen width by 40% of its height, so a 1080x1920 screen
        // gives an 810x768 frame.
        val finderView = getFinderView() as FinderView?
        finderView?.setFrameSize(((display.widthPixels * 0.75).toInt()), (display.heightPixels * 0.4).toInt())//设置取景框宽高
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches this view so that later presenter callbacks do not reach a destroyed view.
        presenter?.detach()
    }

    override fun onPayResult(checkPayResult: CheckPayResult) {
        val entity = OrderPayEntity().apply {
            receivePay = orderDetail!!.realPay
            channelType = checkPayResult.channelType
        }
        PaySuccessActivity.Launcher.start(activity as Activity, orderDetail, entity)
    }

    override fun setLoading(loading: Boolean) {}

    override fun onPayError(msg: String) {
        // Retry restarts the countdown and camera preview so the customer's code can be scanned
        // again; the other button finishes the hosting activity.
        DialogHelper.createTwoButtonDialog(getContext(), null, msg,
                getString(R.string.third_pay_repay_btn), getString(R.string.back),
                DialogInterface.OnClickListener { _, _ ->
                    startCountdown()
                    startPreview(true)
                },
                DialogInterface.OnClickListener { _, _ -> activity?.finish() },
                true)
    }

    /**
     * The asset detail number is not used here.
     */
    override fun onAssetDetailNo(assetDetailNo: String) {
    }

    /**
     * The same payInput is reused across scans, so each retry only replaces payCode before calling
     * pay again.
     */
    override fun onPayCodeScanned(payCode: String) {
        ZanLog.info(tag, "questPay " + payCode)
        if (payInput == null) {
            createPayInput()
        }
        payInput?.payCode = payCode
        // Non-null here because createPayInput ran above whenever the entity was missing.
        presenter?.pay(payInput!!)

    }

    override fun onPayTimeout(msg: String) {
        ZanLog.info(tag, "pay fail " + msg)
        // A timeout is handled exactly like a pay error, offering the same retry-or-back dialog.
        onPayError(msg)
    }

}
