/*
 * Builder gathers the message and the cancelable flag, and create passes them to the constructor,
 * which lays out the whole view at once, so the message cannot change later. create always turns
 * off cancel on an outside touch, so apart from close only the back key, and only when cancelable,
 * dismisses the dialog.
 */
package com.sylelin.library.commonwidget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small "please wait" dialog: a spinning ProgressBar beside a message, built in code.
 */
class LoadingDialog(context: Context, message: String) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Sizes are in dp scaled by density: at density 2.0 the padding is 40 px and the spinner
        // 72 px square.
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        layout.setBackgroundColor(Color.WHITE)
        val size = (36 * density).toInt()
        layout.addView(ProgressBar(context), LinearLayout.LayoutParams(size, size))
        val text = TextView(context)
        text.text = message
        text.setTextColor(Color.DKGRAY)
        // Half the padding, on the left only, sets the text apart from the spinner.
        text.setPadding(padding / 2, 0, 0, 0)
        layout.addView(text)
        setContentView(layout)
    }

    /** Dismisses the dialog if it is showing. */
    fun close() {
        // The check makes close a no-op on a dialog that was never shown or is already dismissed.
        if (isShowing) {
            dismiss()
        }
    }

    class Builder {
        private var message = ""
        private var cancelable = true

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun create(context: Context): LoadingDialog {
            val dialog = LoadingDialog(context, message)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }
    }
}
