/*
 * Numeric keypad that builds an amount string in numberText from its digit, dot and delete keys.
 * Each key press goes from onClick to appendInput or deleteLast, then through setValue. setValue
 * stores the candidate only when the local checks in isValidInput pass and the external
 * NumberInputValidator also accepts it. Nothing is ever stored before setNumberInputListener has
 * been called. setNumber writes numberText directly and skips every check.
 */
package com.youzan.meiye.pay.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.pay.R
import com.youzan.meiye.ui.common.ToastHelper

class NumberInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Upper limits on the number of integer digits and decimal digits in the text.
     */
    private val maxDigits = 6
    private val maxDecimals = 2

    /**
     * Compared against AmountUtil.parseFen of the candidate text, and can be changed with
     * setMaxNumberValue.
     */
    private var maxNumberValue = 20000000L
    private var numberText: String = ""
    private var listener: NumberInputValidator? = null

    init {
        LayoutInflater
            .from(context)
            .inflate(R.layout.view_number_input_layout, this, true).apply {
                findViewById<TextView>(R.id.btn_one).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_two).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_three).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_four).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_five).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_six).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_seven).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_eight).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_nine).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_zero).setOnClickListener(this@NumberInputView)
                findViewById<TextView>(R.id.btn_dot).setOnClickListener(this@NumberInputView)
                findViewById<ImageView>(R.id.btn_delete).setOnClickListener(this@NumberInputView)
            }
    }

    /**
     * Appends text to the current input, then validates and stores the result.
     *
     * @param str text to append to input
     */
    private fun appendInput(str: String) {
        var s = str
        // Normalizes the leading input. On empty text, "00" becomes "0" and "." becomes "0.". When
        // the text is "0", further zeros are ignored, a digit replaces it ("0" then "5" gives
        // "5"), and "." appends to give "0.".
        if (numberText.isEmpty()) {
            when (s) {
                "00" -> s = "0"
                "." -> s = "0."
            }
        } else if (numberText == "0") {
            if (s == "00" || s == "0") {
                return
            } else if (s != ".") {
                setValue(s)
                return
            }
        }

        var newText = numberText + s
        setValue(newText)
    }

    private fun isValidInput(s: String): Boolean {
        // The empty string is accepted so that deleting the last character can clear the input.
        if (s != "") {
            try {
                // Rejects text that is not a number, such as "1..".
                s.toFloat()
            } catch (e: NumberFormatException) {
                return false
            }

            // Splits on the dot, for example "12.345" into "12" and "345", which fails the decimal
            // limit. The trailing empty part of "12." is dropped, leaving just "12".
            val split = s.split("[.]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (split[0].length > maxDigits) {
                return false
            }
            if (split.size > 1 && split[1].length > maxDecimals) {
                return false
            }
            // When the value is over the cap, stores the formatted cap through setValue, shows a
            // toast, and returns false so the candidate itself is discarded.
            if (AmountUtil.parseFen(s) > maxNumberValue) {
                val value = AmountUtil.formatYuan(maxNumberValue)
                setValue(value)
                ToastHelper.showToast(R.string.toast_max_amount_limit)
                return false
            }
        }
        return true
    }

    private fun setValue(content: String) {
        if (isValidInput(content)) {
            // With no listener set, the candidate is never stored.
            if (listener != null && listener!!.validate(content)) {
                numberText = content
            }
        }
    }

    fun deleteLast() {
        if (numberText.isNotEmpty()) {
            // Goes through setValue, so the validator also sees the shortened text, for example
            // "5" becomes "".
            setValue(numberText.subSequence(0, numberText.length - 1).toString())
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_delete -> deleteLast()

            R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
            R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight,
            R.id.btn_nine, R.id.btn_dot, R.id.btn_zero -> appendInput((v as TextView).text.toString())
        }
    }

    interface NumberInputValidator {
        fun validate(input: String): Boolean
    }

    fun setNumberInputListener(listener: NumberInputValidator) {
        this.listener = listener
    }

    fun setMaxNumberValue(maxAmount: Long) {
        maxNumberValue = maxAmount
    }

    fun setNumber(number: Float?) {
        // Uses Float.toString, so 3f becomes "3.0" and null clears the text.
        numberText = number?.toString() ?: ""
    }
}
