/*
 * Runs two server steps in order: the unlock command, then the fetch of the current riding order.
 * Both steps share one status line, one progress bar and one retry button. showUnlocking and
 * showFailure are the only code that switches those three views, so every path ends with either
 * the spinner or the retry button showing, never both. A failed order fetch after a good unlock
 * leaves unlocked true, so retry repeats only the second step.
 */
package com.evledor.trip.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import api.ApiClient
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.RidingOrder
import com.evledor.trip.utils.HttpCallback
import navigation.ActivityNavigator

/**
 * Sends the unlock command for the vehicle in the "carInfo" extra, then opens the ride in progress
 * (RidingInActivity) and closes. A refusal or a network failure shows the reason and "重试".
 */
class UnlockLodingActivity : BaseActivity() {
    private var carInfo: RidingOrder? = null

    /** True once the unlock succeeded, so a retry only fetches the riding order again. */
    private var unlocked = false

    override fun getLayoutId(): Int {
        return R.layout.activity_unlock_loding
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        initToolbar(findViewById(R.id.toolbar), true, "开锁")
        // A missing extra leaves carInfo null; the number line then shows nothing, and unlock()
        // shows 车辆信息错误 without contacting the server.
        carInfo = intent.getSerializableExtra("carInfo") as RidingOrder?
        findViewById<TextView>(R.id.tv_unlock_car_num).text = "车辆编号：${carInfo?.vid ?: ""}"
        findViewById<Button>(R.id.btn_retry).setOnClickListener { if (unlocked) loadRidingOrder() else unlock() }
        // The first attempt starts as soon as the views exist, with no tap needed.
        unlock()
    }

    private fun unlock() {
        val vid = carInfo?.vid
        if (vid.isNullOrEmpty()) { showFailure("车辆信息错误"); return }
        showUnlocking()
        ApiClient().unlock(this, vid, object : HttpCallback<HttpResult<Any>>(this) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                val body = response?.body()
                // Only code 0 counts as unlocked. A null body, which HttpCallback.convertResponse
                // returns for an empty response, falls to the else branch and shows 开锁失败 unless
                // the server sent retmsg.
                if (body != null && body.code == 0) {
                    unlocked = true
                    loadRidingOrder()
                } else {
                    showFailure(body?.retmsg ?: "开锁失败")
                }
            }

            override fun onError(response: Response<HttpResult<Any>>?) {
                // HttpCallback.onError logs the failure and toasts 网络异常 while the screen is alive,
                // so both the toast and the status line appear.
                super.onError(response)
                showFailure("开锁失败,请检查网络")
            }
        })
    }

    private fun loadRidingOrder() {
        showUnlocking()
        ApiClient().getCurrentOrder(this, object : HttpCallback<HttpResult<RidingOrder>>(this) {
            override fun onSuccess(response: Response<HttpResult<RidingOrder>>?) {
                super.onSuccess(response)
                val body = response?.body()
                val ridingOrder = body?.data
                // Needs code 0 and a non-null data object; a successful response without an order
                // is treated as a failure.
                if (body != null && body.code == 0 && ridingOrder != null) {
                    ActivityNavigator.startActivity(this@UnlockLodingActivity, RidingInActivity::class.java, "ridingOrder" to ridingOrder)
                    // Finishing right after the start keeps this screen out of the back stack, so
                    // Back from the ride does not reopen it.
                    finish()
                } else {
                    showFailure(body?.retmsg ?: "获取骑行订单失败")
                }
            }

            override fun onError(response: Response<HttpResult<RidingOrder>>?) {
                super.onError(response)
                showFailure("获取骑行订单失败,请检查网络")
            }
        })
    }

    private fun showUnlocking() {
        findViewById<TextView>(R.id.tv_unlock_status).text = "正在开锁..."
        findViewById<ProgressBar>(R.id.progress_unlock).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_retry).visibility = View.GONE
    }

    private fun showFailure(message: String) {
        findViewById<TextView>(R.id.tv_unlock_status).text = message
        findViewById<ProgressBar>(R.id.progress_unlock).visibility = View.GONE
        findViewById<Button>(R.id.btn_retry).visibility = View.VISIBLE
    }
}
