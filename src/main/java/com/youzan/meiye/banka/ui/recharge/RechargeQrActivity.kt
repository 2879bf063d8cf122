/*
 * Shows a shop recharge QR code loaded through GetShopRechargePresenter. The presenter is created
 * in onBeforeCreate, the layouts are bound in initViews, and initData asks for the first code. The
 * refresh button and onErrorRetry repeat the same loadQrCode request. Results come back through
 * the GetShopRechargeView callbacks: showQrCode decodes the Base64 image into the ImageView, and
 * showError swaps to the error layout, so once a result arrives the QR and error layouts are not
 * visible together.
 */
package com.youzan.meiye.banka.ui.recharge

import android.support.constraint.ConstraintLayout
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.ImageView
import com.youzan.meiye.banka.R
import com.youzan.meiye.banka.presenter.GetShopRechargePresenter
import com.youzan.meiye.banka.presenter.GetShopRechargePresenter.GetShopRechargeView
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.base.utils.QrCodeUtil
import com.youzan.meiye.common.base.RxActivity
import com.youzan.meiye.payapi.model.GetQrCodeResult
import com.youzan.meiye.ui.common.ScreenBrightnessHelper
import com.youzan.mobile.zanlog.ZanLog

@AutoLifePresenterClass
class RechargeQrActivity : RxActivity(), View.OnClickListener, GetShopRechargeView {


    @AutoLifePresenter
    private var presenter: GetShopRechargePresenter? = null
    private var qrCodeView: ImageView? = null
    private var qrErrorLayout: ConstraintLayout? = null
    private var qrLayout: ConstraintLayout? = null

    override fun showQrCode(qrCodeResult: GetQrCodeResult) {
        ZanLog.info(logTag, JsonUtil.toJson(qrCodeResult))
        // The error layout may still be showing from an earlier failure, so it is hidden before
        // the new image is set.
        setErrorVisible(false)
        qrCodeView?.setImageBitmap(QrCodeUtil.decodeBase64Image(qrCodeResult.imgOfBase64))
        ScreenBrightnessHelper.resetBrightness(window)
    }

    override fun showError(msg: String) {
        setErrorVisible(true)
    }

    override fun setLoading(loading: Boolean) {
    }

    /**
     * Keeps the two layouts in opposite states: true hides the QR layout and shows the error
     * layout, and false does the reverse. A view that was not found in initViews is skipped.
     */
    fun setErrorVisible(errorVisible: Boolean) {
        qrLayout?.visibility = if (errorVisible) View.GONE else View.VISIBLE
        qrErrorLayout?.visibility = if (errorVisible) View.VISIBLE else View.GONE
    }

    override fun onBeforeCreate() {
        super.onBeforeCreate()
        // Later loadQrCode calls only reach the presenter once it is assigned here; while it is
        // null, the safe calls skip the request silently.
        presenter = GetShopRechargePresenter()
    }

    override fun getContainerLayoutId(): Int {
        return R.layout.activity_recharge_qr
    }

    override fun initViews() {
        setTitle(R.string.recharge_qr_title)
        setToolbarColor(ResourcesCompat.getColor(resources, R.color.theme_positive, null))
        toolbar.setTitleTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        viewFinder.findViewWithClick<View>(R.id.refresh_btn, this)
        // A missing id leaves the field null through the nullable cast, but a view of another type
        // would throw ClassCastException.
        qrCodeView = viewFinder.findView<View>(R.id.qr_code) as ImageView?
        qrLayout = viewFinder.findView<View>(R.id.qr_layout) as ConstraintLayout?
        qrErrorLayout = viewFinder.findView<View>(R.id.error_layout) as ConstraintLayout?
    }

    override fun initData() {
        presenter?.loadQrCode()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.refresh_btn) {
            presenter?.loadQrCode()
        }
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        presenter?.loadQrCode()
    }

}
