package com.evledor.trip.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The pay-type chooser for an order: WeChat, Alipay and balance ("余额支付", point 3), balance
 * selected at first. Callers read and set the choice as `point`.
 */
class SelectPayTypeEnd(context: Context, attrs: AttributeSet?) : SelectPayType(context, attrs) {

    init {
        addRow(3, "余额支付")
        select(3)
    }

    // The getter gets its own JVM name: "getPoint" is already SelectPayType.getPoint().
    var point: Int
        @JvmName("pointValue") get() = getPoint()
        set(value) = select(value)
}
