package com.evledor.trip.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * Pay-type chooser: one row per pay type, and a tap checks that row only. Points: 1 = WeChat
 * ("微信支付"), 2 = Alipay ("支付宝"), 3 = balance ("余额支付", SelectPayTypeEnd only).
 * Alipay is selected at first.
 */
open class SelectPayType(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs) {

    init {
        orientation = VERTICAL
        addRow(1, "微信支付")
        addRow(2, "支付宝")
        select(2)
    }

    /** The point of the checked row, or 0 when none is checked. */
    fun getPoint(): Int {
        return findViewById<View>(checkedRadioButtonId)?.tag as Int? ?: 0
    }

    /** Checks the row of [point]; an unknown point leaves the selection as it is. */
    fun select(point: Int) {
        for (i in 0 until childCount) {
            val row = getChildAt(i)
            if (row.tag == point) check(row.id)
        }
    }

    protected fun addRow(point: Int, title: String) {
        val row = RadioButton(context)
        row.id = View.generateViewId()
        row.tag = point
        row.text = title
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        val padding = (12 * resources.displayMetrics.density).toInt()
        row.setPadding(padding, padding, padding, padding)
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
