/*
 * Shows the details of a scanned vehicle, passed in as a RidingOrder under the "carInfo" extra,
 * and lets the user go on to unlock it. initView fills the vehicle number, range and battery views
 * from that order. It then sends two asynchronous requests keyed by the order's vid. One fills the
 * return-rule reminders from the vehicle's defined area. The other stores the app parameters in
 * App.appParam and renders the fare text through showFareRules, which is top-level and writes only
 * to the views it is given. The confirm button hands the same order to UnlockLodingActivity and
 * closes this screen.
 */
package com.evledor.trip.activity

import android.annotation.SuppressLint
import android.text.SpannableString
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import api.ApiClient
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.AppParam
import com.evledor.trip.model.DefinedAreaByVidBean
import com.evledor.trip.model.RidingOrder
import com.evledor.trip.utils.HttpCallback
import kotlinx.android.synthetic.main.activity_sacn_result.*
import navigation.ActivityNavigator

class ScanResultActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_sacn_result

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        initToolbar(toolbar, true, "车辆信息")
        // With no extras, or no "carInfo" entry, the layout keeps its default texts and no request
        // is sent.
        if (intent.extras != null) {
            if (intent.extras!!.get("carInfo") != null) {
                // The cast throws ClassCastException if the extra holds any other type.
                val carInfo = intent.extras!!.get("carInfo") as RidingOrder
                loadDefinedArea(carInfo.vid)
                tv_car_num.text = "车辆编号：${carInfo.vid}"
                //设置可行驶里程数
                tv_can_travel_mile.text = "可骑行${Math.floor(carInfo?.mile!!.toDouble())}公里"
                // This integer feeds both the low-battery check and the progress bar.
                val batperc = carInfo.batperc.toInt()
                // A batperc of 35 turns the label red and swaps in the red drawable. Values of 40
                // and above keep the layout's styling.
                if (batperc < 40) {
                    progressbar_can_batperc.setTextColor(resources.getColor(android.R.color.holo_red_light))
                    // The drawable is swapped before the progress is set, so the bar is drawn with
                    // the red shape.
                    progressbar_can_travel_mile.progressDrawable = resources.getDrawable(R.drawable.shape_progressred_battery)
                }
                progressbar_can_travel_mile.progress = batperc
                // The label is built from batperc itself, not from the truncated integer.
                progressbar_can_batperc.text = carInfo.batperc.toString() + "%"

                loadAppParams(carInfo.vid)

                btn_confirm.setOnClickListener {
                    // The order is passed on under the same "carInfo" key that this screen reads.
                    ActivityNavigator.startActivity(this, UnlockLodingActivity::class.java, Pair("carInfo", carInfo))
                    // Finishing removes this screen from the back stack, so going back from
                    // unlocking skips it.
                    finish()
                }


                scroll_view_scanresult.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                })

                val tv_batremind = "为了给您提供更好的出行服务;\n请尽量选择电量高于40%的车骑行。"
                val sp_batremind = SpannableString(tv_batremind)
                scanresultA_batremind_tv.text = sp_batremind

                val tv_serviceare = "超出服务区域归还车辆将收取一定的调度费。超出服务区域骑行车辆将会播报语言提示,继续骑行车辆将会断电"
                val sp_serviceare = SpannableString(tv_serviceare)
                scanresultA_serviceare_tv.text = sp_serviceare

                val tv_noparkingarea = "·禁停区域内禁止还车\n·禁停区域内禁止锁车"
                val sp_noparkingarea = SpannableString(tv_noparkingarea)
                scanresult_noparkingarea_tv.text = sp_noparkingarea

                val tv_parkingarea = "·还车时请确保车辆已到达停车网点"
                val sp_parkingarea = SpannableString(tv_parkingarea)
                scanresult_parkingarea_tv.text = sp_parkingarea
            }
        }
    }

    private fun loadAppParams(vid: String) {
        ApiClient().getAppParam(
            this,
            "",
            vid,
            object : HttpCallback<HttpResult<AppParam>>(this@ScanResultActivity) {
                override fun onSuccess(response: Response<HttpResult<AppParam>>?) {
                    super.onSuccess(response)
                    val body = response?.body()
                    if (body != null) {
                        // Only code 0 counts as success. Any other code, or a null body, leaves
                        // the fare views as the layout set them.
                        if (body.code == 0) {
                            // App.appParam is shared app-wide and is overwritten on every success.
                            // It is read back and null-checked because data may be null.
                            App.appParam = body.data
                            val param = App.appParam
                            if (param != null) {
                                showFareRules(param, tv_accounting_rules, tv_accounting_rulesbase)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * 加载车辆所在区域的还车规则
     */
    private fun loadDefinedArea(vid: String) {
        ApiClient().getDefinedAreaByVid(this@ScanResultActivity, vid, object : HttpCallback<HttpResult<DefinedAreaByVidBean>>(this) {
            override fun onSuccess(response: Response<HttpResult<DefinedAreaByVidBean>>?) {
                super.onSuccess(response)
                if (response != null) {
                    val body = response?.body()
                    if (body != null) {
                        // Non-zero codes are ignored without any message.
                        if (body.code == 0) {
                            // A null payload returns without touching the reminder texts.
                            val data = response.body().data ?: return
                            // Mode 1 quotes both the off-station fee and the out-of-area fee. Mode
                            // 2 says off-station returns are refused and quotes only the
                            // out-of-area fee. Any other mode leaves the reminders unchanged.
                            if (data.mode == 1) {
                                tv_scanresulta_remind.text = "请在停车站点内还车"
                                tv_scanresulta_remindbase.text = "站点外还车需加收${data.trafficfare}元,运营区域外需加收${data.outwardfee}元;"
                                tv_scanresulta_remindbase1.text = "未满16周岁禁止骑行,严禁骑车载人"
                            }
                            else if (data.mode == 2) {
                                tv_scanresulta_remind.text = "请在停车站点内还车"
                                tv_scanresulta_remindbase.text = "区域内但非站点内将无法还车。运营区域外需加收${data.outwardfee}元"
                                tv_scanresulta_remindbase1.text = "未满16周岁禁止骑行,严禁骑车载人"
                            }
                        }
                    }
                }
            }
        })
    }
}

/**
 * Shows the fare rules of [param] in the two views (the scan result and the charge standard
 * screens word them alike).
 */
fun showFareRules(param: AppParam, tv_accounting_rules: TextView, tv_accounting_rulesbase: TextView) {
    // Type 1 prices by time only, and type 2 by time and distance. Any other value leaves both
    // views untouched. For example, with startmin 30 and startprice 2, the first text begins
    // "30分钟内2元;".
    when (param.charge_type) {
        1 -> {
            tv_accounting_rules.text =
                "${param.startmin}分钟内${param.startprice}元;" +
                    "超过${param.startmin}分钟,超过的部分每${param.everymin}分钟${param.everyprice}元;" +
                    "24小时内封顶${param.maxprice}元。"
            tv_accounting_rulesbase.text =
                "不足${param.freetime}分钟免费"
        }
        2 -> {
            tv_accounting_rules.text =
                "${param.startmin}分钟${param.startmile}公里内${param.startprice}元;" +
                    "超过${param.startmile}公里,超过的部分每${param.everymile}公里${param.everymileprice}元." +
                    "超过${param.startmin}分钟,超过的部分每${param.everymin}分钟${param.everyprice}元;" +
                    "24小时内封顶${param.maxprice}元"

            // For type 2, the free case needs both limits: under freetime minutes and under
            // freemile kilometres.
            tv_accounting_rulesbase.text =
                "不足${param.freetime}分钟且不足${param.freemile}公里免费"
        }
    }
}
