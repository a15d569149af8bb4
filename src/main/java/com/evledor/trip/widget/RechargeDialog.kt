package com.evledor.trip.widget

import android.app.AlertDialog
import com.evledor.trip.MainActivity

/**
 * Shown before a scan when the wallet is below the area's limit: "去充值" reports onRecharge and
 * closes, "取消" reports onCancel.
 */
class RechargeDialog(activity: MainActivity) : AlertDialog(activity) {
    interface Listener {
        fun onRecharge()
        fun onCancel()
    }

    private var listener: Listener? = null

    init {
        setTitle("提示")
        setMessage("余额不足,请先充值")
        setButton(BUTTON_POSITIVE, "去充值") { _, _ -> listener?.onRecharge(); dismiss() }
        setButton(BUTTON_NEGATIVE, "取消") { _, _ -> listener?.onCancel() }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }
}
