/*
 * Each route first asks the backend through ApiClient.payOrder with its pay type (1 WeChat, 2
 * Alipay, 3 balance). It then finishes its own way: balance settles on the server reply, WeChat
 * hands a PayReq to the WeChat app, and Alipay runs PayTask. Only balance and Alipay lead to
 * paid(), which toasts, calls the listener and dismisses; after a WeChat payment the dialog stays
 * open.
 */
package com.evledor.trip.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import api.ApiClient
import com.alipay.sdk.app.PayTask
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evledor.trip.R
import com.evledor.trip.activity.TripDetailActivity
import com.evledor.trip.model.AliPayResult
import com.evledor.trip.model.WxPayResultNew
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.utils.PayResult

/**
 * Pays an unpaid trip again from its detail screen: the amount, a pay-type chooser (balance at
 * first) and "立即支付". A confirmed payment (balance code 0, Alipay "9000") calls onPaid and
 * closes the dialog.
 */
@SuppressLint("SetTextI18n")
class OrderPayAgainDialog(private val activity: TripDetailActivity, amount: String, private val listener: PayAgainListener) : Dialog(activity) {
    interface PayAgainListener {
        fun onPaid()
    }

    /**
     * Bound to the main looper so the Alipay worker thread can hand its result back to the UI
     * thread, where the toast, listener and dismiss run.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_order_pay_again)
        findViewById<TextView>(R.id.tv_pay_again_amount).text = "待支付 $amount 元"
        findViewById<TextView>(R.id.tv_pay_again_cancel).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_pay_again).setOnClickListener { pay() }
    }

    private fun pay() {
        // The chooser's point picks the route; any other value, such as 0 when no row is checked,
        // does nothing.
        when (findViewById<SelectPayTypeEnd>(R.id.select_pay_type_end).point) {
            1 -> payByWeChat()
            2 -> payByAlipay()
            3 -> payByBalance()
        }
    }

    private fun payByBalance() {
        ApiClient().payOrder(activity, 3, object : HttpCallback<HttpResult<Any>>(activity, true) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                // A null response or body ends the callback without a toast; super.onSuccess has
                // already run by then.
                val body = response?.body() ?: return
                // A non-zero code shows the server's retmsg, or "支付失败" when retmsg is null.
                if (body.code == 0) paid() else toast(body.retmsg ?: "支付失败")
            }
        })
    }

    private fun payByWeChat() {
        val wxApi = WXAPIFactory.createWXAPI(activity, null)
        // Checked before any request, so nothing is sent to the backend when WeChat is not
        // installed.
        if (!wxApi.isWXAppInstalled()) { toast("请先安装微信后再支付"); return }
        ApiClient().payOrder(activity, 1, object : HttpCallback<HttpResult<WxPayResultNew>>(activity, true) {
            override fun onSuccess(response: Response<HttpResult<WxPayResultNew>>?) {
                super.onSuccess(response)
                val body = response?.body() ?: return
                val data = body.data?.data
                // body.data?.data unwraps the envelope's data and then the data inside
                // WxPayResultNew; a refusal and a missing payload both end in the same toast.
                if (body.code != 0 || data == null) { toast(body.retmsg ?: "支付失败"); return }
                // WeChat reports the outcome to its own entry screen, not to this dialog.
                val request = PayReq()
                request.appId = data.appid; request.partnerId = data.partnerid; request.prepayId = data.prepayid
                // packageValue is the fixed "Sign=WXPay"; every other field, sign included, is
                // copied unchanged from the backend's reply.
                request.packageValue = "Sign=WXPay"; request.nonceStr = data.noncestr; request.timeStamp = data.timestamp; request.sign = data.sign
                wxApi.sendReq(request)
            }
        })
    }

    /** payV2 blocks until the user finishes, so it runs on its own thread; the answer comes back on the main thread. */
    private fun payByAlipay() {
        ApiClient().payOrder(activity, 2, object : HttpCallback<HttpResult<AliPayResult>>(activity, true) {
            override fun onSuccess(response: Response<HttpResult<AliPayResult>>?) {
                super.onSuccess(response)
                val body = response?.body() ?: return
                val orderString = body.data?.data
                if (body.code != 0 || orderString == null) { toast(body.retmsg ?: "支付失败"); return }
                // The result map is read into PayResult on the main thread; any status but "9000",
                // the cancel code "6001" included, shows "支付失败".
                Thread {
                    val result = PayTask(activity).payV2(orderString, true)
                    mainHandler.post {
                        if (TextUtils.equals(PayResult(result).resultStatus, "9000")) paid() else toast("支付失败")
                    }
                }.start()
            }
        })
    }

    private fun paid() {
        toast("支付成功")
        listener.onPaid()
        dismiss()
    }

    private fun toast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
