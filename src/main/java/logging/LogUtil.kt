package logging

import android.util.Log

/** App log, written to logcat under the tag "trip". */
object LogUtil {
    private const val TAG = "trip"

    /** Called once at start; android.util.Log needs no setup, so there is nothing to prepare. */
    fun init() {
    }

    fun log(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun d(msg: String?) {
        log(msg)
    }
}
