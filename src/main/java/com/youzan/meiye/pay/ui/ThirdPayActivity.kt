/*
 * Screen for paying one order through a third party, with a scan tab and a code tab that share the
 * container third_pay_content. initData reads a PayInputEntity from the intent, closes the screen
 * when its order number is missing, sets bankAccountType to 120 and loads the order through
 * onErrorRetry. That load asks the OrderDetailPresenter created in onBeforeCreate. The presenter
 * answers through onOrderDetail, which stores the order and calls bindOrder, or through onError,
 * which shows the error view. Each tab picks a recharge fragment or a checkout fragment by
 * isRechargeOrder; for an order that is not a recharge order, the tab buttons are hidden and it
 * stays on the scan tab.
 */
package com.youzan.meiye.pay.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.base.NoToolbarActivity
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.R
import com.youzan.meiye.pay.checkout.OrderDetailPresenter
import com.youzan.meiye.pay.ui.pay.CheckoutQrFragment
import com.youzan.meiye.pay.ui.pay.CheckoutScanFragment
import com.youzan.meiye.pay.ui.ScanPayFragment
import com.youzan.meiye.pay.ui.recharge.RechargeQrFragment
import com.youzan.meiye.pay.ui.recharge.RechargeScanFragment
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.mobile.zanlog.ZanLog

@AutoLifePresenterClass
class ThirdPayActivity : NoToolbarActivity(), View.OnClickListener, OrderDetailPresenter.OrderDetailView {

    private var scanButtonLayout: LinearLayout? = null
    private var codeButtonLayout: LinearLayout? = null
    private var bottomLine: View? = null

    @AutoLifePresenter
    private var payPresenter: OrderDetailPresenter? = null

    private var orderDetail: OrderDetailEntity? = null
    private var payInputEntity: PayInputEntity? = null
    /**
     * Nullable: null until an order arrives, and both null and false select the checkout
     * fragments.
     */
    private var isRechargeOrder: Boolean? = null

    private var scanLabel: TextView? = null
    private var scanIcon: ImageView? = null

    private var codeLabel: TextView? = null
    private var codeIcon: ImageView? = null

    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> switchTab(clazz: Class<T>): T {
        ZanLog.info(logTag, "switchTab:%s", clazz.simpleName)
        val bundle = Bundle()
            .apply {
                putParcelable("order_detail", orderDetail)
            }
        return presenter.replace(clazz, R.id.third_pay_content, bundle) as T
    }

    private fun bindOrder() {
        isRechargeOrder = orderDetail?.isRechargeOrder()
        // A null result from isRechargeOrder also hides the tab buttons and the bottom line.
        if (isRechargeOrder != true) {
            scanButtonLayout?.visibility = View.GONE
            codeButtonLayout?.visibility = View.GONE
            bottomLine?.visibility = View.GONE
        }
        showScanTab()
    }

    private fun showScanTab() {
        // Skips all work while the visible fragment is a ScanPayFragment, so another tap on the
        // scan tab does not build a new fragment.
        if (presenter.findVisible<Fragment>(R.id.third_pay_content) !is ScanPayFragment) {
            scanIcon?.setImageResource(R.drawable.ic_scan_sel)
            scanLabel?.setTextColor(ContextCompat.getColor(this, R.color.dialog_positive))
            codeIcon?.setImageResource(R.drawable.ic_code)
            codeLabel?.setTextColor(ContextCompat.getColor(this, R.color.text_sub))
            val scanFragment = if (isRechargeOrder == true) {
                        // Scan fragments get the order from their factories, while the code tab
                        // passes it in the bundle built by switchTab.
                        RechargeScanFragment.FACTORY.newInstance(orderDetail!!)
                    } else {
                        CheckoutScanFragment.FACTORY.newInstance(orderDetail!!)
                    }
            // Replaces the fragment directly through the presenter's fragmentManager instead of
            // going through switchTab.
            presenter
                .fragmentManager
                .beginTransaction()
                .replace(R.id.third_pay_content, scanFragment)
                .commit()
        }
    }

    private fun showCodeTab() {
        // Same guard for the code tab: a visible CheckoutQrFragment is not replaced again.
        if (presenter.findVisible<Fragment>(R.id.third_pay_content) !is CheckoutQrFragment) {
            scanIcon?.setImageResource(R.drawable.ic_scan)
            scanLabel?.setTextColor(ContextCompat.getColor(this, R.color.text_sub))
            codeIcon?.setImageResource(R.drawable.ic_code_sel)
            codeLabel?.setTextColor(ContextCompat.getColor(this, R.color.dialog_positive))
            if (isRechargeOrder == true) {
                switchTab(RechargeQrFragment::class.java)
            } else {
                switchTab(CheckoutQrFragment::class.java)
            }
        }
    }

    override fun onOrderDetail(orderDetail: OrderDetailEntity?) {
        // Hides the status views before binding, so a successful retry clears the error view shown
        // by onError.
        hideStatusViews()
        ZanLog.info(logTag, "OrderEntity=" + JsonUtil.toJson(orderDetail))
        // The order is stored before bindOrder, because bindOrder and the tab methods read this
        // field.
        this.orderDetail = orderDetail
        bindOrder()
    }

    override fun onError(msg: String) {
        ZanLog.info(logTag, "getOrderInfoFail Error=$msg")
        showErrorView()
    }

    override fun setLoading(loading: Boolean) {

    }

    override fun onBeforeCreate() {
        payPresenter = OrderDetailPresenter()
    }

    override fun getContainerLayoutId(): Int {
        return R.layout.activity_third_pay
    }

    override fun initViews() {
        scanLabel = viewFinder.findView(R.id.tv_scan) as TextView?
        scanIcon = viewFinder.findView(R.id.img_scan) as ImageView?
        codeLabel = viewFinder.findView(R.id.tv_code) as TextView?
        codeIcon = viewFinder.findView(R.id.img_code) as ImageView?

        viewFinder.findViewWithClick<View>(R.id.img_back, this)
        // The click listener is set on the view, which is then cast to LinearLayout so bindOrder
        // can hide it.
        scanButtonLayout = viewFinder.findViewWithClick<View>(R.id.btn_scan, this) as LinearLayout?
        codeButtonLayout = viewFinder.findViewWithClick<View>(R.id.btn_code, this) as LinearLayout?
        bottomLine = viewFinder.findView(R.id.view_bottom_line)
    }

    override fun initData() {
        payInputEntity = intent.getParcelableExtra("pay_input_entity")
        // isNullOrEmpty is also true for a null entity, so the !! on the next line only ever runs
        // on a non-null entity.
        if (payInputEntity?.orderNo.isNullOrEmpty()) {
            ZanLog.error(logTag, "intent_error")
            ToastHelper.showToast(R.string.intent_error)
            finish()
            return
        }

        //默认第三方支付
        payInputEntity!!.bankAccountType = 120
        // The first load goes through the same path as a retry from the error view.
        onErrorRetry()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.img_back -> onBackPressed()
            R.id.btn_scan -> showScanTab()
            R.id.btn_code -> showCodeTab()
            else -> {
            }
        }
    }

    override fun onErrorRetry() {
        // super runs first; the order is then requested only when onBeforeCreate has set the
        // presenter.
        super.onErrorRetry()
        if (payPresenter != null) {
            // orderNo was checked in initData as non-empty before any call reaches this point.
            payPresenter!!.getOrderInfo(payInputEntity!!.orderNo)
        }
    }
}
