/*
 * Reads App.userInfo once, while the screen is built, and writes three labels; nothing updates
 * them afterwards. A null user gets fixed signed-out labels and an early return, so the lines
 * after it always see a non-null user.
 */
package com.evledor.trip.activity

import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.evledor.trip.App
import com.evledor.trip.LoginUtils
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.utils.AppStringUtils

/**
 * Shows the signed-in user from App.userInfo: masked phone, real-name and deposit status.
 */
class UserInfoActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, "个人信息")
        val user = App.userInfo
        val tvPhone = findViewById<TextView>(R.id.tv_phone)
        val tvCertify = findViewById<TextView>(R.id.tv_certify)
        val tvDeposit = findViewById<TextView>(R.id.tv_deposit)
        if (user == null) {
            tvPhone.text = "未登录"
            tvCertify.text = "未认证"
            tvDeposit.text = "未缴纳"
            return
        }
        // An account shorter than 11 characters is shown unmasked.
        tvPhone.text = AppStringUtils.maskPhone(user.account)
        tvCertify.text = if (user.certify) "已认证" else "未认证"
        // Deposit status comes from LoginUtils.hasDeposit(), not from the user's own deposit
        // field.
        tvDeposit.text = if (LoginUtils.hasDeposit()) "已缴纳" else "未缴纳"
    }
}
