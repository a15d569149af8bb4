/*
 * Drives the end of a ride through two chained requests. returnCar sends the vehicle id and the
 * best known position to the return path. On code 0 it sets returned and calls loadUnpaidOrder.
 * That method fetches the unpaid order and, on success, opens EndOfStrokeActivity and closes this
 * screen. If the fetch fails, the returned flag keeps the button from sending the return again, so
 * the next tap only repeats the fetch.
 */
package com.evledor.trip.activity

import android.annotation.SuppressLint
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import api.ApiClient
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.GetRidingOrderBean
import com.evledor.trip.model.RidingOrder
import com.evledor.trip.utils.HttpCallback
import navigation.ActivityNavigator

/**
 * The ride in progress from the "ridingOrder" extra: vehicle, start time and battery. "还车" ends
 * the ride at the current position, then opens EndOfStrokeActivity with the now unpaid order.
 */
class RidingInActivity : BaseActivity() {
    private var ridingOrder: RidingOrder? = null

    /** True once the vehicle is returned, so a second tap only fetches the order again. */
    private var returned = false

    override fun getLayoutId(): Int {
        return R.layout.activity_riding_in
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        initToolbar(findViewById(R.id.toolbar), true, "骑行中")
        // A missing extra gives null. The labels then keep their layout text, and returnCar sends
        // nothing.
        val order = intent.getSerializableExtra("ridingOrder") as RidingOrder?
        ridingOrder = order
        if (order != null) {
            findViewById<TextView>(R.id.tv_riding_car_num).text = "车辆编号：${order.vid}"
            // The server sends ISO times such as "2024-05-01T08:30:00".
            findViewById<TextView>(R.id.tv_riding_start_time).text = "开始时间：${order.stime.replace("T", " ")}"
            findViewById<TextView>(R.id.tv_riding_battery).text = "电量：${order.batperc}%"
        }
        // The branch is chosen on each tap, so it follows the current value of returned.
        findViewById<Button>(R.id.btn_return_car).setOnClickListener { if (returned) loadUnpaidOrder() else returnCar() }
    }

    /** The position is App.location, else the last AMap fix, else (0, 0). */
    private fun returnCar() {
        // Without an order there is no vehicle id, so no request is sent.
        val vid = ridingOrder?.vid ?: return
        var lat = 0.0
        var lng = 0.0
        val location = App.location
        val aMapLocation = App.aMapLocation
        // With App.location null and an AMap fix at 30.27, 120.15, those values are sent. With
        // neither, 0.0 and 0.0 are sent.
        if (location != null) { lat = location.latitude; lng = location.longitude } else if (aMapLocation != null) { lat = aMapLocation.latitude; lng = aMapLocation.longitude }
        ApiClient().returnCar(this, vid, lat, lng, object : HttpCallback<HttpResult<Any>>(this, true) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                val body = response?.body()
                if (body != null && body.code == 0) {
                    // Set before the fetch, so a failed fetch does not make the next tap return
                    // the car a second time.
                    returned = true
                    loadUnpaidOrder()
                } else {
                    Toast.makeText(this@RidingInActivity, body?.retmsg ?: "还车失败", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun loadUnpaidOrder() {
        ApiClient().getRidingOrder(this, object : HttpCallback<HttpResult<GetRidingOrderBean>>(this, true) {
            override fun onSuccess(response: Response<HttpResult<GetRidingOrderBean>>?) {
                super.onSuccess(response)
                val body = response?.body()
                val bean = body?.data
                // getRidingOrder answers -1 when no unpaid order exists, and that lands in the
                // error branch.
                if (body != null && body.code == 0 && bean != null) {
                    // EndOfStrokeActivity gets the order twice: a map with orderid and vid under
                    // order, and the whole bean under orderbean.
                    ActivityNavigator.startActivity(this@RidingInActivity, EndOfStrokeActivity::class.java,
                        "order" to hashMapOf("orderid" to bean.orderid, "vid" to bean.vid), "orderbean" to bean)
                    // Closing here keeps Back from returning to a ride that has already ended.
                    finish()
                } else {
                    Toast.makeText(this@RidingInActivity, body?.retmsg ?: "获取订单失败", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
