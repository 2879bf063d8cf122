/*
 * Base fragment for a QR-code payment screen: it uses a shared layout and, in initData, looks up
 * the QR image, amount text and two layouts and saves the window brightness. Subclasses supply
 * clearViewCache, which runs from initViews, when the fragment becomes visible to the user, on a
 * tap of the error layout and from the retry button of the failure dialog. showQrCode decodes a
 * Base64 image and calls ScreenBrightnessHelper.resetBrightness only when decoding succeeds. When
 * the fragment is hidden, setUserVisibleHint passes the saved brightness back. Until initData
 * runs, the view fields are null and every ?. call on them does nothing.
 */
package com.youzan.meiye.pay.ui

import android.content.DialogInterface
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.youzan.meiye.base.utils.QrCodeUtil
import com.youzan.meiye.common.base.RxFragment
import com.youzan.meiye.pay.R
import com.youzan.meiye.ui.common.DialogHelper
import com.youzan.meiye.ui.common.ScreenBrightnessHelper

abstract class BaseQrCodePayFragment : RxFragment() {
    private var qrImageView: ImageView? = null
    private var amountText: TextView? = null
    /**
     * Holds 0f until initData reads the window brightness; setUserVisibleHint(false) passes
     * whatever value is held at that moment.
     */
    private var originalBrightness: Float = 0f
    private var errorLayout: ConstraintLayout? = null
    private var qrLayout: ConstraintLayout? = null

    fun setQrVisible(visible: Boolean) {
        qrLayout?.visibility = if (visible) View.GONE else View.VISIBLE
        errorLayout?.visibility = if (!visible) View.GONE else View.VISIBLE
    }

    override fun initViews() {
        clearViewCache()
    }

    protected abstract fun clearViewCache()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_qr_code_pay
    }

    fun showQrCode(baseStr: String) {
        val bitmap = QrCodeUtil.decodeBase64Image(baseStr)
        // A null result from decodeBase64Image shows the error drawable and leaves the brightness
        // untouched.
        if (bitmap == null) {
            qrImageView?.setImageResource(R.drawable.image_error)
        } else {
            qrImageView?.setImageBitmap(bitmap)
            ScreenBrightnessHelper.resetBrightness(activity?.window)
        }
    }

    fun showFailure(errorMsg: String) {
        // The first button, with the repay label, calls clearViewCache so the subclass can start
        // over; the second button finishes the host activity.
        DialogHelper.createTwoButtonDialog(context, null, errorMsg,
                getString(R.string.third_pay_repay_btn),
                getString(R.string.back),
                DialogInterface.OnClickListener { _, _ -> clearViewCache() },
                DialogInterface.OnClickListener { _, _ -> activity?.finish() },
                true
        )
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            clearViewCache()
        } else {
            ScreenBrightnessHelper.setBrightness(activity?.window, originalBrightness)
        }
    }

    fun setAmount(amountStr: String) {
        amountText?.text = amountStr
    }

    override fun initData() {
        qrImageView = viewFinder.findView(R.id.qr_code) as ImageView?
        amountText = viewFinder.findView(R.id.tv_amount) as TextView?
        qrLayout = viewFinder.findView(R.id.qr_layout) as ConstraintLayout?
        errorLayout = viewFinder.findView(R.id.error_layout) as ConstraintLayout?
        errorLayout?.setOnClickListener { clearViewCache() }
        // Read after the view lookups, so the value is the brightness from before any QR code was
        // shown through this fragment.
        originalBrightness = ScreenBrightnessHelper.getBrightness(activity?.window)
    }
}
