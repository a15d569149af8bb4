/*
 * HTTP callback for the wallet request that decides whether the user must recharge first or may go
 * on to scan a code. It acts only while the given activity is on top. It adds the two balances and
 * compares the sum with the limit in App.appParam.
 */
package com.evledor.trip

import android.content.Context
import android.widget.Toast
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.activity.RechargeActivity
import com.evledor.trip.activity.NewQrScanActivity
import com.evledor.trip.activity.MwebViewActivity
import com.evledor.trip.model.MyWallet
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.widget.RechargeDialog
import navigation.ActivityNavigator
import com.google.zxing.integration.android.IntentIntegrator

class WalletCallback(private val activity: MainActivity, context: Context)
  : HttpCallback<HttpResult<MyWallet>>(context) {

  override fun onSuccess(response: Response<HttpResult<MyWallet>>?) {
    super.onSuccess(response)
    val body = response?.body() ?: return
    if (!this@WalletCallback.activity.isTopActivity(this@WalletCallback.activity)) {
      return
    }
    val data = body.data
    // Example: balance 3.5 plus givebalance 1.0 gives 4.5; with a restrict of 5 the recharge
    // dialog appears, and with 4 the scanner opens.
    val amount = this@WalletCallback.activity.addPrecisely(
        data.balance,
        data.givebalance)

    if (App.appParam != null) {
      // 余额低于应用参数中的限额时提示充值
      if (amount < App.appParam?.restrict!!) {

        val dialog = RechargeDialog(this@WalletCallback.activity)
        dialog.setListener(object : RechargeDialog.Listener {
          override fun onRecharge() {
            ActivityNavigator.startActivity(this@WalletCallback.activity, RechargeActivity::class.java)
          }

          override fun onCancel() {
            dialog.dismiss()
          }
        })
        dialog.show()

      } else {


        // The scan result comes back to the activity's onActivityResult under MwebViewActivity's
        // scan request code, through the custom capture screen, limited to QR codes.
        val integrator = IntentIntegrator(this@WalletCallback.activity);
        integrator.setRequestCode(MwebViewActivity.getScanRequestCode());
        integrator.setCaptureActivity(NewQrScanActivity::class.java);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();

      }

    } else {

      // Without app parameters there is no limit to compare against, so only a toast is shown.
      Toast.makeText(this@WalletCallback.activity, "无法获取应用参数", Toast.LENGTH_SHORT).show()
    }
  }


}
