/*
 * Base for QR-code payment screens. Once the view is created, it registers itself as the scan
 * result callback and starts a 120-second expiry countdown. A decoded code cancels and drops the
 * timer, then goes to onPayCodeScanned. If the countdown runs out first, onPayTimeout receives the
 * default timeout message. Enabling preview again restarts the countdown, and destroying the view
 * cancels it.
 */
package com.youzan.meiye.pay.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.support.annotation.CallSuper
import android.view.View
import android.widget.TextView
import com.youzan.meiye.common.system.BaseCaptureFragment
import com.youzan.meiye.pay.R
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.scan.DecodeHandler

/**
 * 收银支付有关二维码支付的Fragment基类
 */
abstract class ScanPayFragment : BaseCaptureFragment(), DecodeHandler.ResultCallback2 {
    private val tag = javaClass.simpleName

    /**
     * Null means no countdown exists. startCountdown creates it on demand, and it is cleared after
     * a scan result or when the view is destroyed, so the next start builds a fresh timer.
     */
    private var countdownTimer: CountDownTimer? = null

    /**
     * 显示支付金额的Textview
     */
    private var amountView: TextView? = null

    /**
     * 扫码成功的回调
     * @param code 返回的二维码值
     */
    protected abstract fun onPayCodeScanned(code: String)

    /**
     * 超时,子类可利用该方法做一些操作
     * @param msg 超时提示信息
     */
    protected abstract fun onPayTimeout(msg: String)

    /**
     * 重置倒计时，重新开始
     */
    private fun restartCountdown() {
        startCountdown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        amountView = view.findViewById(R.id.tv_amount)
        setResultCallback(this)
        restartCountdown()
    }

    /**
     * 开始二维码过期的倒计时
     */

    fun startCountdown() {
        // An existing timer is reused rather than rebuilt, and CountDownTimer.start() counts again
        // from the full 120 seconds.
        if (countdownTimer == null) {
            // 二维码120秒后过期
            countdownTimer = object : CountDownTimer(120000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    onPayTimeout(context?.getString(R.string.pay_timeout_default_msg)!!)
                }
            }
        }
        countdownTimer?.start()
    }

    override fun startPreview(enable: Boolean) {
        super.startPreview(enable)
        if (enable) {
            restartCountdown()
        }
    }

    /**
     * Called by the decoder with the scanned value. The timer is stopped first so that a timeout
     * cannot follow a successful scan, and a null code only stops the timer.
     */
    override fun onResult(code: String?) {
        ZanLog.info(tag, "ScanFragment code= " + code)
        countdownTimer?.cancel()
        countdownTimer = null
        if (code != null) {
            onPayCodeScanned(code)
        }
    }

    fun setAmountText(amountStr: String) {
        amountView?.text = amountStr
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        countdownTimer?.cancel()
        countdownTimer = null
    }
}
