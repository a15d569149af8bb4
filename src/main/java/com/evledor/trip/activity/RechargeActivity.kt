/*
 * Shows a grid of recharge options priced for the user's area, lets the user pick one, and pays
 * for it through Alipay or WeChat. At setup a location fix is requested, and its callback asks for
 * the price list through PriceListCallback, which fills mAdapter. The recharge button takes the
 * chosen option's amount and asks the server for a payment order. An Alipay order goes to a
 * PayTask on a worker thread, whose result comes back through payHandler on the main thread. Any
 * other pay type goes to the WeChat API held in msgApi. The screen closes on an Alipay status of
 * "9000" or when an OrderPaidEvent arrives.
 */
package com.evledor.trip.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.MainActivity
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.GetRechargePrice
import com.evledor.trip.model.MPayResult
import com.evledor.trip.model.WxPayResult
import com.evledor.trip.utils.AppStringUtils
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.utils.LocationHelper
import com.evledor.trip.utils.PayResult

import app.endpoints.ApiEndpoints
import com.chad.library.adapter.base.listener.OnItemClickListener
import logging.LogUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import event.OrderPaidEvent
import api.ApiClient
import navigation.ActivityNavigator
import kotlinx.android.synthetic.main.activity_recharge.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeActivity : BaseActivity() {
    /**
     * Kept as a field so onDestroy can detach it, because the location fix and the price request
     * can finish after the screen is gone.
     */
    private var priceCallback: HttpCallback<HttpResult<List<GetRechargePrice>>>? = null
    /**
     * The adapter keeps the chosen index itself, starting at 0, so the first option counts as
     * selected before any tap.
     */
    private val mAdapter = object :
        BaseQuickAdapter<GetRechargePrice, BaseViewHolder>(R.layout.item_recharge_money){
        var selectedPosition = 0
        // Redraws every row, because both the old and the new selection must change their
        // background.
        fun selectPosition(position : Int){
            this.selectedPosition = position
            notifyDataSetChanged()
        }
        // Type 1 rows show amount with a cash bonus, and type 3 rows show volumeAmount with a
        // coupon offer. Rows of any other type get no text set here.
        override fun convert(helper: BaseViewHolder, item: GetRechargePrice) {
            if (item.type==1){
                helper.setText(R.id.tv_recharge_money, "充值${item.amount}元").setText(R.id.tv_description, "(赠送${item.giveamount}元)")
                // setGone(id, false) shows the view and true hides it. For example, amount 100
                // with giveamount 0 shows only the amount line and hides the bonus line.
                if (item.giveamount>0){
                    helper.setGone(R.id.tv_description, false)
                }else{
                    helper.setGone(R.id.tv_description, true)
                }
            }else if (item.type==3){
                helper.setText(R.id.tv_recharge_money, "充值${item.volumeAmount}元").setText(R.id.tv_description, "(赠送${item.minmount}元优惠券${item.receiveqty}张)")
                // For type 3 rows, whether the coupon line shows depends on volumeAmount, not on
                // the coupon count.
                if (item.volumeAmount>0){
                    helper.setGone(R.id.tv_description, false)
                }else{
                    helper.setGone(R.id.tv_description, true)
                }
            }

            // Compared with layoutPosition, which matches the index that item clicks pass to
            // selectPosition.
            if(helper.layoutPosition == selectedPosition){
                helper.getView<TextView>(R.id.tv_recharge_money).isSelected = true
                helper.getView<LinearLayout>(R.id.ll_content).background = AppStringUtils.getDrawable(this@RechargeActivity, R.drawable.shape_item_recharge_money_selected)
            }else{
                helper.getView<TextView>(R.id.tv_recharge_money).isSelected = false
                helper.getView<LinearLayout>(R.id.ll_content).background = AppStringUtils.getDrawable(this@RechargeActivity, R.drawable.shape_item_recharge_money_normal)
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolbar(toolbar, true, "钱包充值")

        // Must be set before the recharge button can be used, because the click handler calls
        // msgApi both to check for WeChat and to send the pay request.
        msgApi = WXAPIFactory.createWXAPI(this, null)
        rec_recharge.layoutManager = GridLayoutManager(this, 2)
        // Two columns with a spacing of 35 and no spacing at the outer edges.
        val decoration = GridSpacingItemDecoration(2, 35, false)
        rec_recharge.addItemDecoration(decoration)
        rec_recharge.adapter = mAdapter
        mAdapter.setOnItemClickListener(object :OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                mAdapter.selectPosition(position)
            }
        })
        tv_pay_pro.setOnClickListener {
            ActivityNavigator.startActivity(this@RechargeActivity, MwebViewActivity::class.java,
                "url" to ApiEndpoints.paymentAgreementUrl)
        }
        val btnRecharge = findViewById<Button>(R.id.btn_recharge)
        // Taps the listener accepts reach onValidClick. Taps it treats as too rapid go to
        // onRapidClick, which does nothing here.
        btnRecharge.setOnClickListener(object : MainActivity.ThrottledClickListener(3000){
            override fun onValidClick() {

                // Only payType 1 is checked for an installed WeChat. In the reply, payType 2 takes
                // the Alipay path and every other value takes the WeChat path.
                var payType = select_pay_type.getPoint()
                if (payType==1&&!msgApi.isWXAppInstalled()){
                    Toast.makeText(this@RechargeActivity,"请先安装微信后再支付", Toast.LENGTH_SHORT).show()
                    return
                }
                // The data is empty when prices have not loaded or none came back. This return
                // keeps the code below from indexing into an empty list.
                if (mAdapter.data.size==0){
                    Toast.makeText(this@RechargeActivity, "请选择充值金额", Toast.LENGTH_SHORT).show()
                    return
                }
                // The price comes from amount for type 1 and from volumeAmount for type 3; any
                // other type sends "0". For example, a type 3 option with volumeAmount 50 sends
                // "50", and the bonus is not added.
                var price = 0
                if (mAdapter.data.get(mAdapter.selectedPosition).type== 1) {
                    price = mAdapter.data.get(mAdapter.selectedPosition).amount
                }else if (mAdapter.data.get(mAdapter.selectedPosition).type== 3) {
                    price = mAdapter.data.get(mAdapter.selectedPosition).volumeAmount
                }
                val amount = price.toString()
                val user = App.userInfo
                // user?.account is passed as null when no user is cached.
                ApiClient().recharge(this@RechargeActivity,amount,user?.account,0,payType,object :HttpCallback<HttpResult<String>>(this@RechargeActivity,true){
                    override fun onSuccess(response: Response<HttpResult<String>>?) {
                        super.onSuccess(response)
                        if (response?.body()!=null){
                            if (response.body()!!.code==0){
                                val result = response.body().data
                                // data is a JSON string. Its obj field holds the Alipay order
                                // string, or for WeChat a further JSON string that is parsed into
                                // WxPayResult.
                                val payResult = Gson().fromJson(result, MPayResult::class.java)
                                if (payType==2){
                                        val orderInfo = payResult.obj// 订单信息
                                        LogUtil.d(orderInfo)
                                        // payV2 blocks until the Alipay flow ends, so it runs on a
                                        // new thread. Its result map is posted to payHandler so
                                        // the toast and finish() run on the main thread.
                                        val payRunnable = Runnable {
                                            val alipay =
                                                com.alipay.sdk.app.PayTask(
                                                    this@RechargeActivity
                                                )// 构造PayTask 对象
                                                val result = alipay.payV2(orderInfo, true)// 调用支付接口，获取支付结果
                                                val msg =  Message()
                                                msg.what = payMessageWhat
                                                msg.obj = result
                                                payHandler.sendMessage(msg)
                                        }
                                        Thread(payRunnable).start()
                                }else{
                                    val payRequest = PayReq()
                                    val info = Gson().fromJson(payResult.obj, WxPayResult::class.java)
                                    payRequest.appId = info.appid
                                    payRequest.partnerId = info.partnerid
                                    payRequest.prepayId = info.prepayid
                                    // The fixed package value the WeChat SDK uses for app
                                    // payments; every other field is copied as received from the
                                    // server.
                                    payRequest.packageValue = "Sign=WXPay"
                                    payRequest.nonceStr = info.noncestr
                                    payRequest.timeStamp = info.timestamp
                                    payRequest.sign = info.sign
                                    // The outcome of the WeChat payment is not read here. The
                                    // screen closes only when an OrderPaidEvent arrives.
                                    msgApi.sendReq(payRequest)
                                }
                            }
                        }
                    }
                })
            }

            override fun onRapidClick() {
            }

        })
        // Created before location starts, so the location callback always has a callback object to
        // hand over.
        priceCallback = PriceListCallback(this, true)
    // One location fix picks the area code: App.adcode first, then the last location's adCode,
    // else it stays empty. A failed fix sends "0". Location stops after this first callback.
    LocationHelper.startLocation(this){
            if (it.errorCode==0){
                var adCode = ""
                if (App.adcode!=null){
                    adCode = App.adcode!!
                }else if (App.aMapLocation!=null){
                    adCode = App.aMapLocation!!.adCode
                }
                ApiClient().getRechargePrice(this, adCode, priceCallback)
            }else{
                ApiClient().getRechargePrice(this, "0", priceCallback)
            }
            LocationHelper.stopLocation()
        }
        rechara_rechargenotice_tv.setText("  尊敬的用户,为使阁下知悉充值服务规则,充值之前需阅读如下条款:\n 1.用户应预估本人骑行量,\"骑多少,充多少\",避免过量充值;\n 2.如您使用本充值服务充值余额,享受充值优惠,即视为您支付骑行预付款,充值余额恕不退还;\n 3.因特殊原因需退款者,按照您骑行时同意的用户协议处理;")
    }
    /**
     * Tags the message posted from the Alipay thread; handleMessage ignores messages with any
     * other what.
     */
    private val payMessageWhat = 1
    @SuppressLint("HandlerLeak")
    private val payHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                payMessageWhat -> {
                    // Unchecked cast; the only sender posts payV2's result, which is a map.
                    val resultObj = msg.obj as Map<String,String>
                    val payResult = PayResult(resultObj)
                    // The value returned by getResult is not used; only the status decides the
                    // outcome below.
                    payResult.getResult()
                    val resultStatus = payResult.getResultStatus()
                    // Status "9000" shows success and closes the screen. Any other status shows
                    // failure and leaves the screen open for another try.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(this@RechargeActivity, "支付成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(this@RechargeActivity, "支付失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }

        }
    }

    /**
     * An inner class so it can reach mAdapter. The list is replaced only when the body and its
     * data are non-null and the code is 0; otherwise the grid keeps its previous contents.
     */
    private inner class PriceListCallback(context: Context?, showDialog: Boolean) :
        HttpCallback<HttpResult<List<GetRechargePrice>>>(context, showDialog) {

        override fun onSuccess(response: Response<HttpResult<List<GetRechargePrice>>>?) {
            super.onSuccess(response)
            if (response?.body()!=null){
                if (response.body()!!.data!=null){
                    if (response.body().code==0){
                        val list  = response.body().data
                        // setList replaces every row, while selectedPosition keeps its earlier
                        // value.
                        mAdapter.setList(list)
                    }
                }
            }
        }
    }

    /**
     * Assigned in initView; reading it before then throws.
     */
    lateinit var msgApi: IWXAPI
    /**
     * Closes the screen when an OrderPaidEvent is posted, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishEvent(event: OrderPaidEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes null to the callback's setContext so it no longer refers to this activity once it
        // is destroyed.
        if (priceCallback != null) {
            priceCallback!!.setContext(null)
        }
    }
}
