/*
 * Runs two independent requests from one screen. The code link sends the trimmed phone number to
 * the SMS-code path and only reports the outcome. The login button sends phone and code to the
 * login path. On code 0 with user data, it saves the user through App.saveUser and finishes.
 * Nothing is kept between the two taps, so the phone is read from the field again at login time.
 * Each tap uses a new ApiClient with the activity as its tag.
 */
package com.evledor.trip.activity

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.UserInfo
import com.evledor.trip.utils.HttpCallback
import api.ApiClient

/**
 * Sign-in with phone number and SMS code. On success the user is saved and the screen closes,
 * back to whatever opened it.
 */
class LoginActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, "登录")
        val etPhone = findViewById<EditText>(R.id.et_phone)
        val etCode = findViewById<EditText>(R.id.et_code)

        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            // Trimming first means a field holding only spaces counts as empty.
            val phone = etPhone.text.toString().trim()
            if (phone.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            ApiClient().getCode(this, phone, object : HttpCallback<HttpResult<Any>>(this, true) {
                override fun onSuccess(response: Response<HttpResult<Any>>?) {
                    super.onSuccess(response)
                    val body = response?.body() ?: return
                    // Only code 0 confirms the send; any other code shows the server's retmsg.
                    if (body.code == 0) {
                        Toast.makeText(this@LoginActivity, "验证码已发送", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@LoginActivity, body.retmsg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val code = etCode.text.toString().trim()
            // The phone is checked before the code, so an empty form reports the phone first.
            if (phone.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (code.isEmpty()) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            ApiClient().login(this, phone, code, object : HttpCallback<HttpResult<UserInfo>>(this, true) {
                override fun onSuccess(response: Response<HttpResult<UserInfo>>?) {
                    super.onSuccess(response)
                    val body = response?.body() ?: return
                    // A code of 0 without user data is treated as a failure and shows retmsg.
                    if (body.code == 0 && body.data != null) {
                        // The user is stored before finish, so it is already saved when the screen
                        // that opened this one comes back.
                        App.saveUser(body.data)
                        finish()
                    } else {
                        Toast.makeText(this@LoginActivity, body.retmsg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }
}
