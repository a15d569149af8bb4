/*
 * Builder collects an optional content view and the cancelable flag, and create builds the dialog
 * from them; with no content view set, the dialog has no content.
 */
package com.sylelin.library.commonwidget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window

/**
 * A title-less dialog around a caller-built content view.
 */
class CustomDialog(context: Context) : Dialog(context) {

    class Builder {
        private var contentView: View? = null
        private var cancelable = true

        fun setContentView(view: View): Builder {
            this.contentView = view
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun create(context: Context): CustomDialog {
            val dialog = CustomDialog(context)
            // A window feature has to be requested before content is set, so this step comes ahead
            // of setContentView; requested afterwards, it throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            contentView?.let { dialog.setContentView(it) }
            dialog.setCancelable(cancelable)
            return dialog
        }
    }
}
