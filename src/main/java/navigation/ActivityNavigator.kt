/*
 * startActivity builds an explicit intent for cls, adds each pair through putExtra in order, and
 * starts it from ctx. The reified extension at the end lets callers name the activity as a type
 * parameter.
 */
package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/**
 * Starts an activity with the given extras.
 */
object ActivityNavigator {

    fun startActivity(ctx: Context, cls: Class<*>, vararg params: Pair<String, Any?>) {
        val intent = Intent(ctx, cls)
        // A later pair with the same key replaces the earlier one.
        for ((key, value) in params) {
            putExtra(intent, key, value)
        }
        // Outside an Activity there is no task to join, so a new task is requested.
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    private fun putExtra(intent: Intent, key: String, value: Any?) {
        // Order matters: String and the boxed numbers are Serializable too, so their branches must
        // come first to get typed extras. A value that is both Serializable and Parcelable goes in
        // as Serializable.
        when (value) {
            // The key is present but reads back null; the cast picks one putExtra overload.
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException(
                "Extra \"$key\" has unsupported type ${value.javaClass.name}")
        }
    }
}

/** `startActivity<T>("key" to value, ...)` from any Context. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    ActivityNavigator.startActivity(this, T::class.java, *params)
