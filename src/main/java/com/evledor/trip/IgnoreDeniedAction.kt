/*
 * Permission callback whose action does nothing with the list it receives.
 */
package com.evledor.trip

import com.yanzhenjie.permission.Action

object IgnoreDeniedAction : Action<List<String>> {
  override fun onAction(permissions: List<String>?) {
  }
}
