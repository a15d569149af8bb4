/*
 * Application subclass that sets up process-wide services and keeps app-wide session state in its
 * companion object. The platform calls attachBaseContext before onCreate, so multidex and the
 * patch hook are installed before onCreate publishes the instance, registers the upgrade listener
 * and initializes logging, the channel manager and the third-party SDKs. The companion fields are
 * plain mutable globals, and saveUser is the only member that also persists what it sets.
 */
package com.evledor.trip

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.multidex.MultiDex
import com.amap.api.location.AMapLocation
import com.sylelin.library.app.BaseApplication
import com.mob.MobSDK
import com.sobot.chat.SobotApi
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.upgrade.UpgradeListener
import com.evledor.trip.model.AppParam
import com.evledor.trip.model.UserInfo
import com.evledor.trip.utils.SpUtils
import app.endpoints.ApiEndpoints
import logging.LogUtil
import channel.ChannelManager
import event.PromptEvent
import org.greenrobot.eventbus.EventBus
import kotlin.properties.Delegates

@SuppressLint("Registered")
class App : BaseApplication() {

  override fun onCreate() {
    super.onCreate()
    // This is set first because the notNull delegate throws on any read before assignment, and
    // saveUser reads instance.
    instance = this
    appupdate()
    LogUtil.init()
    ChannelManager.init(this, "trip")
    Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
    SobotApi.initSobotSDK(this, "YOUR_SOBOT_APP_KEY", "");
    MobSDK.init(this)

  }

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    // Installing MultiDex here, ahead of onCreate, lets classes in secondary dex files load once
    // startup code runs.
    MultiDex.install(this)
    Beta.installTinker()
  }

  private fun appupdate() {
    //设置回调监听
    Beta.upgradeListener = UpgradeNotifier
  }

  private object UpgradeNotifier : UpgradeListener {
    /**
     * Only a non-null upgradeInfo counts as an available update; ret and both flags are ignored.
     */
    override fun onUpgrade(ret: Int, upgradeInfo: UpgradeInfo?, isManual: Boolean, isSilence: Boolean) {
      if (upgradeInfo != null) {
        LogUtil.log("有新版本")
        // The event is posted sticky, so a subscriber that registers after the post still receives
        // the prompt event.
        EventBus.getDefault().postSticky(PromptEvent(1))
      }
    }
  }

  companion object {
    var instance: App by Delegates.notNull()

    var userInfo: UserInfo? = null

    var location: Location? = null

    var appParam: AppParam? = null

    /**
     * Updates memory and persists through SpUtils under the user-info key, so SplashActivity can
     * restore it into userInfo.
     */
    fun saveUser(userInfo: UserInfo?) {
      App.userInfo = userInfo
      SpUtils.put(instance, ApiEndpoints.userInfoKey, userInfo)
    }

    var aMapLocation: AMapLocation? = null


    var adcode: String? = null

  }

}
