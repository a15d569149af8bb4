package channel

import android.content.Context

/** Keeps the name of the distribution channel the app was built for. */
object ChannelManager {
    var channel: String = ""
        private set

    fun init(context: Context, channel: String) {
        this.channel = channel
    }
}
