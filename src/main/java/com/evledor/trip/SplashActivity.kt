/*
 * Launch screen that asks for location and phone-state permissions, takes one location fix, asks
 * the server for nearby vehicles, and then opens MainActivity. The region code of the first
 * vehicle returned goes into App.adcode. Just before navigating, the saved user is restored from
 * SpUtils into App.userInfo. If permission is denied, the user can open the system app settings;
 * on return, both permissions are checked again and the screen either continues or closes.
 */
package com.evledor.trip

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.UserInfo
import com.evledor.trip.model.VehList
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.utils.LocationHelper
import com.evledor.trip.utils.SpUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import app.endpoints.ApiEndpoints
import api.ApiClient
import navigation.ActivityNavigator

class SplashActivity : BaseActivity() {

  private var permissionGranted: Boolean = false

  override fun getLayoutId(): Int {
    return R.layout.activity_splash
  }

  override fun initView() {
    requestPermissions()
  }

  private fun requestPermissions() {
    AndPermission.with(this).runtime().permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        .onGranted(object : Action<List<String>> {
          override fun onAction(permissions: List<String>?) {
            fetchNearbyVehicles()
          }
        })
        .onDenied(object : Action<List<String>> {
          override fun onAction(permissions: List<String>?) {
            AlertDialog.Builder(this@SplashActivity)
                .setMessage("使用车辆需要获取(定位)和(电话)权限,建议前往设置手动打开")
                .setPositiveButton("去设置", object : DialogInterface.OnClickListener {
                  override fun onClick(dialog: DialogInterface, which: Int) {
                    Toast.makeText(this@SplashActivity, "点击权限，并打开全部权限", Toast.LENGTH_SHORT)
                        .show()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", this@SplashActivity.packageName, null)
                    intent.data = uri
                    // Request code 100 is the one that onActivityResult matches to test the
                    // permissions again after the user comes back from settings.
                    this@SplashActivity.startActivityForResult(intent, 100)
                  }
                })
                .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                  override fun onClick(dialog: DialogInterface, which: Int) {
                    Toast.makeText(this@SplashActivity, "没有指定权限应用无法正常使用",
                        Toast.LENGTH_SHORT).show()
                    this@SplashActivity.finish()
                  }
                })
                .create().show()
          }
        }).start()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    Log.d("testSplash", "requestCode=" + requestCode)
    if (requestCode == 101) {
      ActivityNavigator.startActivity(this@SplashActivity, MainActivity::class.java)
      finish()
    }
    if (requestCode == 100) {
      // The settings page reports nothing about permissions, so both are checked directly; if
      // either is missing, the splash finishes.
      if (AndPermission.hasPermissions(this,
              Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
      ) {
        fetchNearbyVehicles()
      } else {
        finish()
      }
    }
  }

  private fun fetchNearbyVehicles() {
    // The callback stops location updates at its first fix, so one start sends one nearby-vehicle
    // request.
    LocationHelper.startLocation(this@SplashActivity) { amapLocation ->
      LocationHelper.stopLocation()
      val client = ApiClient()
      client.getNearbyVeh(this@SplashActivity, amapLocation.latitude,
          amapLocation.longitude, object : HttpCallback<HttpResult<VehList>>(this@SplashActivity) {
        override fun onSuccess(response: Response<HttpResult<VehList>>?) {
          super.onSuccess(response)
          val body = response?.body()
          if (body != null && body.code == 0) {
            if (body.data != null) {
              val data = body.data
              // Only the first vehicle's areaid is kept; an empty list, a null data or a nonzero
              // code leaves App.adcode as it was.
              if (data.veh.size > 0) {
                App.adcode = data.veh[0].areaid
              }
            }
          }
        }

        // OkGo calls onFinish after either success or error, so a failed vehicle request still
        // leads on to MainActivity after the delay.
        override fun onFinish() {
          super.onFinish()
          Handler().postDelayed({
            val savedUser = SpUtils.get(this@SplashActivity, ApiEndpoints.userInfoKey)
            // This restores the value App.saveUser wrote under the same key; the nullable cast
            // lets a null result through.
            App.userInfo = savedUser as UserInfo?

            ActivityNavigator.startActivity(this@SplashActivity, MainActivity::class.java)
            finish()
          }, 1500L)
        }
      })
    }
  }

  /**
   * A transparent status bar in light mode lets the splash layout draw behind it, with dark status
   * icons.
   */
  override fun setStatusBar() {
    StatusBarUtil.setTransparent(this@SplashActivity)
    StatusBarUtil.setLightMode(this@SplashActivity)
  }
}
