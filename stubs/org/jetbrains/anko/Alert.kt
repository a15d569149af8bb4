// Stand-in for Anko commons' alert {} builder: a title, a message and one positive button on an android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertBuilder(private val ctx: Context) {
    var title: CharSequence = ""
    var message: CharSequence = ""
    private var positiveText: String? = null
    private var positiveClicked: ((DialogInterface) -> Unit)? = null

    fun positiveButton(text: String, onClicked: (DialogInterface) -> Unit) {
        positiveText = text
        positiveClicked = onClicked
    }

    /**
     * This returns the builder, where Anko's show returns the shown dialog.
     */
    fun show(): AlertBuilder {
        val builder = AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
        val text = positiveText
        if (text != null) {
            val onClicked = positiveClicked
            builder.setPositiveButton(text) { dialog, _ -> onClicked?.invoke(dialog) }
        }
        builder.show()
        return this
    }
}

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)
