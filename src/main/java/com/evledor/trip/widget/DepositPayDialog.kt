/*
 * A full-screen bottom sheet that shows the deposit amount and starts a deposit payment through
 * Alipay or WeChat. The submit button goes through a throttled listener. A valid click calls
 * ApiClient.recharge with the pay type picked in SelectPayType and parses the returned data string
 * into MPayResult. Type 2 runs Alipay's PayTask on a worker thread and posts the result map to
 * handler. On status "9000", handler marks the user's deposit as 1 and posts OrderPaidEvent. Any
 * other type builds a WeChat PayReq from the JSON in mPayResult.obj and hands it to wxApi, and no
 * result comes back to this class on that path.
 */
package com.evledor.trip.widget

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import api.ApiClient
import com.alipay.sdk.app.PayTask
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.MainActivity
import com.evledor.trip.R
import com.evledor.trip.model.MPayResult
import com.evledor.trip.model.WxPayResult
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.utils.PayResult
import event.OrderPaidEvent
import logging.LogUtil
import org.greenrobot.eventbus.EventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class DepositPayDialog(val mContext: AppCompatActivity) : BottomSheetDialog(mContext) {
    /**
     * This is the message code that tags Alipay results; handler ignores messages with any other
     * code.
     */
    private val messageWhat = 1

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                messageWhat -> {
                    // The worker thread puts the Map returned by payV2 into msg.obj, so the cast
                    // matches what the sender posts.
                    @Suppress("UNCHECKED_CAST") val resultMap = msg.obj as Map<String, String>
                    val payResult = PayResult(resultMap)
                    payResult.getResult()
                    val resultStatus = payResult.getResultStatus()
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()

                        // When no user is stored, the let block is skipped and null is written
                        // back unchanged.
                        val userInfo = App.userInfo
                        userInfo?.let { user ->
                            user.deposit = 1
                        }
                        App.userInfo = userInfo
                        // 发送支付成功事件
                        EventBus.getDefault().post(OrderPaidEvent())
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_deposit_pay_type)
        // The window fills the screen in both directions instead of wrapping its content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val tvAmount = findViewById<TextView>(R.id.tv_amount)
        // The amount is shown with the 元 suffix, so a deposit of 99 displays as "99元", and a
        // missing appParam displays "null元".
        tvAmount?.text = "${App.appParam?.deposit}元"
        // A single API instance is created per onCreate and reused by every WeChat submit.
        val wxApi = WXAPIFactory.createWXAPI(
            context,
            null
        )
        val btnSubmit = findViewById<Button>(R.id.btn_submit)
        // Clicks are filtered by MainActivity.ThrottledClickListener with 3000. Its rapid-click
        // callback only warns the user, and its valid-click callback starts the order.
        btnSubmit?.setOnClickListener(object : MainActivity.ThrottledClickListener(3000) {
            override fun onRapidClick() {
                // 快速点击时弹出提示
                Toast.makeText(mContext, "请勿频繁点击", Toast.LENGTH_SHORT).show()
            }

            override fun onValidClick() {
                // The !! throws if the layout lacks select_pay_type. getPoint decides the route: 2
                // goes to Alipay, and any other value goes to WeChat.
                val type = findViewById<SelectPayType>(R.id.select_pay_type)!!.getPoint()
                ApiClient().recharge(
                    mContext,
                    "49",
                    App.userInfo?.account,
                    1,
                    type,
                    object : HttpCallback<HttpResult<String>>(context, true) {
                        override fun onSuccess(response: Response<HttpResult<String>>?) {
                            super.onSuccess(response)
                            // A missing body or a nonzero code ends the callback quietly after the
                            // base class has handled the response.
                            if (response?.body() == null) return
                            if (response.body().code != 0) return
                            // The cast fails if data is null or is not a String.
                            val data = response.body().getData() as String
                            val mPayResult =
                                Gson().fromJson(data, MPayResult::class.java)
                            if (type == 2) {
                                val info = mPayResult.obj
                                LogUtil.log(info)
                                // payV2 blocks until the Alipay flow finishes, so it runs on a new
                                // thread, and its result reaches the main thread only through
                                // handler.
                                val runnable: Runnable = object : Runnable {
                                    override fun run() {
                                        // 构造PayTask 对象
                                        val alipay = PayTask(mContext)
                                        // 调用支付接口，获取支付结果
                                        val result = alipay.payV2(info, true)
                                        val msg = Message()
                                        msg.what = messageWhat
                                        msg.obj = result
                                        // Sending the message hands the result map to
                                        // handleMessage on the handler's thread.
                                        handler.sendMessage(msg)
                                    }
                                }
                                // 异步调用
                                val payThread = Thread(runnable)
                                // Each valid Alipay click starts its own thread.
                                payThread.start()
                            } else {
                                val wxPayRequest: PayReq = PayReq()
                                val wxPayResult =
                                    Gson().fromJson(
                                        mPayResult.obj,
                                        WxPayResult::class.java
                                    )
                                wxPayRequest.appId = wxPayResult.appid
                                wxPayRequest.partnerId = wxPayResult.partnerid
                                wxPayRequest.prepayId = wxPayResult.prepayid
                                // "Sign=WXPay" is the fixed package value that WeChat app payments
                                // expect; every other field is copied from the server's JSON.
                                wxPayRequest.packageValue = "Sign=WXPay"
                                wxPayRequest.nonceStr = wxPayResult.noncestr
                                wxPayRequest.timeStamp = wxPayResult.timestamp
                                wxPayRequest.sign = wxPayResult.sign
                                // The request is handed to the WeChat app, and the payment outcome
                                // is not delivered back to this dialog.
                                wxApi.sendReq(wxPayRequest)
                            }
                        }
                    })
            }
        })
    }
}
