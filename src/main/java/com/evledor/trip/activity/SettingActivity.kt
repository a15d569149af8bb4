package com.evledor.trip.activity

import android.view.View
import android.widget.Button

import androidx.appcompat.widget.Toolbar

import com.evledor.trip.App
import com.evledor.trip.LoginUtils
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity

/**
 * Settings: only sign-out, shown while a user is signed in.
 */
class SettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, "设置")
        val btnLogout = findViewById<Button>(R.id.btn_logout)
        btnLogout.visibility = if (App.userInfo == null) View.GONE else View.VISIBLE
        btnLogout.setOnClickListener {
            App.saveUser(null)
            // The next sign-in may redirect to real-name or deposit once again.
            LoginUtils.authPrompted = false
            finish()
        }
    }
}
