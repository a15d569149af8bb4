/*
 * HTTP callback for a riding-order request. On success it opens the scan-result screen with the
 * order. In every other case it shows the server message in an alert on the given activity.
 */
package com.evledor.trip

import android.content.Context
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.activity.ScanResultActivity
import com.evledor.trip.model.RidingOrder
import com.evledor.trip.utils.HttpCallback
import navigation.ActivityNavigator
import org.jetbrains.anko.alert

class RideOrderCallback(context: Context, showDialog: Boolean,
                        private val activity: MainActivity, private val qrCode: String)
  : HttpCallback<HttpResult<RidingOrder>>(context, showDialog) {

  override fun onSuccess(response: Response<HttpResult<RidingOrder>>?) {
    super.onSuccess(response)
    val body = response?.body()
    if (body != null && body.code == 0) {
      val order = body.data
      ActivityNavigator.startActivity(this@RideOrderCallback.activity, ScanResultActivity::class.java,
          "carInfo" to order)
    } else {
      // The alert is skipped once the activity is destroyed, because a dialog cannot attach to a
      // finished window.
      if (this@RideOrderCallback.activity.isDestroyed) {
        return
      }
      this@RideOrderCallback.activity.alert {
        title = "提示"
        // With a null body, the nullable toString yields the text "null".
        message = body?.retmsg.toString()
        positiveButton("确定") { }
      }.show()
    }

  }

}
