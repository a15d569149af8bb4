/*
 * Handler bound to the creating thread's looper, adding no message handling.
 */
package com.evledor.trip

import android.os.Handler
import android.os.Message

class UiHandler internal constructor() : Handler() {
  override fun handleMessage(msg: Message?) {
    super.handleMessage(msg)
  }
}
