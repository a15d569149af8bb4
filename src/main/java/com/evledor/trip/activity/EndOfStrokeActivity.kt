/*
 * Shows the fare breakdown of a finished ride and lets the user pay for it. initView fills the
 * views from the serialized "orderbean" extra, then fetchOrder asks the server for per-item
 * charges. The pay button sends the chosen pay type to requestWxPay (types 1 and 3) or
 * requestAliPay (type 2). The Alipay result comes back from a worker thread through payHandler. A
 * finished balance payment, an Alipay status of "9000", or an OrderPaidEvent each close the screen
 * with finish().
 */
package com.evledor.trip.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import api.ApiClient
import com.alipay.sdk.app.PayTask
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.LoginUtils
import com.evledor.trip.MainActivity
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.AliPayResult
import com.evledor.trip.model.GetRidingOrderBean
import com.evledor.trip.model.MyTripBean
import com.evledor.trip.model.OrderChargeDetailBean
import com.evledor.trip.model.WxPayResultNew
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.utils.PayResult
import com.evledor.trip.widget.SelectPayTypeEnd
import event.OrderPaidEvent
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import navigation.ActivityNavigator

class EndOfStrokeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_end_of_riding
    }

    /**
     * Created in initView, so it must not be read before initView runs; it serves both the install
     * check and sending the WeChat pay request.
     */
    lateinit var msgApi: IWXAPI
    /**
     * Tag that payHandler checks, so only messages sent by the Alipay runnable are treated as pay
     * results.
     */
    private val payMessageWhat = 1
    @SuppressLint("HandlerLeak")
    private val payHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payMessageWhat) {
                @Suppress("UNCHECKED_CAST")
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(this@EndOfStrokeActivity, "支付成功", Toast.LENGTH_SHORT).show()
                    LoginUtils.setPaySuccess(true)
                    finish()
                } else {
                    Toast.makeText(this@EndOfStrokeActivity, "支付失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initToolbar(toolbar, true, "行程结束")
        msgApi = WXAPIFactory.createWXAPI(this,null)
        // Without extras, or without an "order" key, none of the fare texts are set and fetchOrder
        // is never called, but the click listeners below are still installed.
        if (intent.extras != null) {
            if (intent.extras!!.get("order") != null) {
                @Suppress("UNCHECKED_CAST")
                val orderMap = intent.extras!!.get("order") as HashMap<String, String>
                // The "orderbean" extra is expected whenever "order" is present. Its fields are
                // shown as they are, with the coupon and card amounts prefixed by a minus sign, so
                // a couponamount of 2 shows as "-2元".
                val getRidingOrderBean = intent.getSerializableExtra("orderbean") as GetRidingOrderBean
                val tv_endofridinga_amount = findViewById<TextView>(R.id.endofridinga_amount_tv)
                tv_endofridinga_amount.text = "${getRidingOrderBean.amount}元"
                val tv_endofridinga_startprice = findViewById<TextView>(R.id.endofridinga_startprice_tv)
                // The start price comes from App.appParam, not from the order bean.
                tv_endofridinga_startprice.text = "${App.appParam?.startprice}元"

                val tv_endofridinga_ridingmile = findViewById<TextView>(R.id.endofridinga_ridingmile_tv)
                val tv_endofridinga_trafficfare = findViewById<TextView>(R.id.endofridinga_trafficfare_tv)
                val tv_endofridinga_couponamount = findViewById<TextView>(R.id.endofridinga_couponamount_tv)
                val tv_endofridinga_cardprice = findViewById<TextView>(R.id.endofridinga_cardprice_tv)
                val tv_endofridinga_ridingtime = findViewById<TextView>(R.id.endofridinga_ridingtime_tv)
                tv_endofridinga_ridingtime.text = "时长费(${getRidingOrderBean.ridingtime}分钟)"
                tv_endofridinga_ridingmile.text = "里程费(${getRidingOrderBean.mile}Km)"
                tv_endofridinga_trafficfare.text = "${getRidingOrderBean.trafficfare}元"
                tv_endofridinga_couponamount.text = "-${getRidingOrderBean.couponamount}元"
                tv_endofridinga_cardprice.text = "-${getRidingOrderBean.cardprice}元"

                // The pay-type chooser is made visible only for pay types 1 to 3 on an order with
                // paystatus 0. For example, paytype 2 with paystatus 1 leaves the chooser with
                // whatever visibility the layout gives it.
                if ((getRidingOrderBean.paytype == 1 || getRidingOrderBean.paytype == 2 || getRidingOrderBean.paytype == 3) && getRidingOrderBean.paystatus == 0) {
                    val ll_endofridinga_choosepaytype = findViewById<LinearLayout>(R.id.endofridinga_choosepaytype_ly)
                    ll_endofridinga_choosepaytype.visibility = View.VISIBLE
                }
                fetchOrder(getRidingOrderBean.orderid)
            }
        }

        findViewById<RelativeLayout>(R.id.endofridinga_ridingdetail_rl).setOnClickListener {
            // Reads the "orderbean" extra again at click time and maps it into a MyTripBean for
            // TripDetailActivity under "key_orderinfo"; orderid is passed in both the first and
            // the fifth position.
            val order = intent.getSerializableExtra("orderbean") as GetRidingOrderBean?
            val orderInfo = MyTripBean(order!!.orderid,order.stime,order.etime,order.ridingtime,order.orderid,order.vid,order.amount,order.mile,order.paystatus)
            ActivityNavigator.startActivity(this@EndOfStrokeActivity, TripDetailActivity::class.java, "key_orderinfo" to orderInfo)
        }

        findViewById<Button>(R.id.endofridinga_pay_btn).setOnClickListener(object : MainActivity.ThrottledClickListener(3000L) {
            // Clicks that the throttle rejects do nothing here; only onValidClick starts a
            // payment.
            override fun onRapidClick() {

            }

            override fun onValidClick() {
                // point is the pay type selected in the chooser. Values other than 1, 2 and 3
                // match no branch, so nothing is requested.
                val payType = findViewById<SelectPayTypeEnd>(R.id.endofridinga_choosepaytype_view).point
                if (payType == 1) {
                    // payType 1 stops here when msgApi.isWXAppInstalled() is false, with a toast asking the user
                    // to install WeChat.
                    if (!msgApi.isWXAppInstalled()) {
                        Toast.makeText(this@EndOfStrokeActivity, "请先安装微信后再支付", Toast.LENGTH_SHORT).show()
                        return
                    }
                    requestWxPay(payType)
                }
                else if (payType == 2) {
                    requestAliPay(payType)
                }
                else if (payType == 3) {
                    // Type 3 shares requestWxPay with type 1 because both parse the server reply
                    // as WxPayResultNew; requestWxPay then branches on the type.
                    requestWxPay(payType)
                }
            }
        })

    }

    /**
     * Only charge items of types 2 and 5 are shown, and other types are skipped. A missing body or
     * data list leaves both price views unchanged. If several items share a type, the last one
     * written wins.
     */
    private fun fetchOrder(orderId: String) {
        val api = ApiClient()
        api.getOrderChargeDetail("getOrder", orderId, object : HttpCallback<HttpResult<List<OrderChargeDetailBean>>>(this) {
            override fun onSuccess(response: Response<HttpResult<List<OrderChargeDetailBean>>>?) {
                super.onSuccess(response)
                val chargeDetails = response?.body()?.data ?: return
                chargeDetails.forEach {
                    when (it.type) {
                        //时长费
                        2 -> {
                            val tv_endofridinga_timeprice = findViewById<TextView>(R.id.endofridinga_timeprice_tv)
                            tv_endofridinga_timeprice.text = "${it.price}元"
                        }
                        //公里费
                        5 -> {
                            val tv_endofridinga_mileprice = findViewById<TextView>(R.id.endofridinga_mileprice_tv)
                            tv_endofridinga_mileprice.text = "${it.price}元"
                        }
                    }
                }
            }
        })
    }

    /**
     * On code 0, type 1 hands a signed PayReq to the WeChat app and leaves the screen open, while
     * type 3 shows a toast and finishes at once. On code 1, only type 3 shows the server's retmsg,
     * and other codes show nothing.
     */
    private fun requestWxPay(payType: Int) {
        val api = ApiClient()
        api.payOrder("getOrder", payType, object : HttpCallback<HttpResult<WxPayResultNew>>(this) {
            override fun onSuccess(response: Response<HttpResult<WxPayResultNew>>?) {
                super.onSuccess(response)
                // Returns silently when there is no response or body, so the user gets no message
                // in that case.
                response?.body() ?: return
                if (response.body().code == 0) {
                    val payEntity = response.body().data
                    if (payType == 2) {
                        //aliapy
                    }
                    else if (payType == 1) {
                        //微信支付
                        val wxResult = payEntity.data
                        val req = PayReq()
                        req.appId = wxResult.appid
                        req.partnerId = wxResult.partnerid
                        req.prepayId = wxResult.prepayid
                        req.packageValue = "Sign=WXPay"
                        req.nonceStr = wxResult.noncestr
                        req.timeStamp = wxResult.timestamp
                        req.sign = wxResult.sign
                        // The request fields are copied from the server's pay data, apart from packageValue,
                        // which is the fixed "Sign=WXPay".
                        msgApi.sendReq(req)
                    }
                    else if (payType == 3) {
                        //余额支付成功
                        Toast.makeText(this@EndOfStrokeActivity, "余额支付成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                } else if (response.body().code == 1 && payType == 3) {
                    Toast.makeText(this@EndOfStrokeActivity, response.body().retmsg, Toast.LENGTH_SHORT).show()
                }
            }


        })
    }

    /**
     * Only code 0 with pay type 2 starts a payment; code 1 and any other code are ignored without
     * a message.
     */
    private fun requestAliPay(payType: Int) {
        val api = ApiClient()
        api.payOrder("getOrder", payType, object : HttpCallback<HttpResult<AliPayResult>>(this) {
            override fun onSuccess(response: Response<HttpResult<AliPayResult>>?) {
                super.onSuccess(response)
                response?.body() ?: return
                if (response.body().code == 1) {
                } else if (response.body().code == 0) {
                    val payEntity = response.body().data
                    if (payType == 2) {
                        //aliapy
                        class AliPayRunnable : Runnable {
                            override fun run() {
                                val alipay = PayTask(this@EndOfStrokeActivity)
                                val result = alipay.payV2(payEntity.data, true)
                                val msg = Message()
                                msg.what = payMessageWhat
                                msg.obj = result
                                payHandler.sendMessage(msg)
                            }
                        }
                        Thread(AliPayRunnable()).start()
                    }
                }
            }
        })
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so finish() is called there. The
     * event's contents are not checked, so any OrderPaidEvent delivered while this activity is
     * subscribed closes it.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onMessageEvent(event: OrderPaidEvent) {
        finish()
    }
}
