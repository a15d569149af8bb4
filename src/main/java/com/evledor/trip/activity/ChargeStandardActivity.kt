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
        // "暂无计费标准" stays when there are no parameters or the charge type is another one.
        tvRules.text = "暂无计费标准"
        tvRulesBase.text = ""
        App.appParam?.let { showFareRules(it, tvRules, tvRulesBase) }
    }
}
