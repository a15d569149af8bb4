package com.evledor.trip.activity

import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.evledor.trip.App
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity

/**
 * The fare rules of App.appParam, worded as on the scan result screen.
 */
class ChargeStandardActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_charge_standard
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, "计费标准")
        val tvRules = findViewById<TextView>(R.id.tv_rules)
        val tvRulesBase = findViewById<TextView>(R.id.tv_rules_base)
        val param = App.appParam
        if (param == null) {
            tvRules.text = "暂无计费标准"
            tvRulesBase.text = ""
            return
        }
        // Type 1 is time-only pricing; type 2 adds a distance part.
        when (param.charge_type) {
            1 -> {
                tvRules.text =
                    "${param.startmin}分钟内${param.startprice}元;" +
                        "超过${param.startmin}分钟,超过的部分每${param.everymin}分钟${param.everyprice}元;" +
                        "24小时内封顶${param.maxprice}元。"
                tvRulesBase.text = "不足${param.freetime}分钟免费"
            }
            2 -> {
                tvRules.text =
                    "${param.startmin}分钟${param.startmile}公里内${param.startprice}元;" +
                        "超过${param.startmile}公里,超过的部分每${param.everymile}公里${param.everymileprice}元." +
                        "超过${param.startmin}分钟,超过的部分每${param.everymin}分钟${param.everyprice}元;" +
                        "24小时内封顶${param.maxprice}元"
                tvRulesBase.text = "不足${param.freetime}分钟且不足${param.freemile}公里免费"
            }
            else -> {
                tvRules.text = "暂无计费标准"
                tvRulesBase.text = ""
            }
        }
    }
}
