package com.evledor.trip.widget

import android.app.AlertDialog
import android.content.Context
import com.tencent.bugly.beta.Beta

/**
 * The upgrade prompt shown when Bugly reports a new version. "更新" starts Bugly's download of
 * that version; "稍后" closes the prompt.
 */
object PromptDialog {
    fun show(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("发现新版本")
            .setMessage("有新版本可用,是否更新?")
            .setNegativeButton("稍后", null)
            .setPositiveButton("更新") { _, _ -> Beta.startDownload() }
            .show()
    }
}
