/*
 * Takes a name and an ID-card number, checks them on the device, and sends them for real-name
 * verification. When the reply's code is 0, it marks the cached user as certified. It then opens
 * the deposit screen if the user has no deposit, and returns RESULT_OK to the caller before
 * closing.
 */
package com.evledor.trip.activity

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.LoginUtils
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.utils.AppStringUtils
import com.evledor.trip.utils.HttpCallback
import api.ApiClient
import navigation.ActivityNavigator
import kotlinx.android.synthetic.main.activity_realname_auth.*

class RealNameAuthActivity:BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_realname_auth
    }

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        initToolbar(toolbar, true, "实名认证")
        val btnSubmit = findViewById<Button>(R.id.btn_submit)
        // Each tap reads both fields again. An empty name stops the tap before the ID field is
        // looked at, so at most one prompt shows per tap.
        btnSubmit.setOnClickListener {
            val edt_name = findViewById<EditText>(R.id.edit_name)
            if (edt_name.text.isNullOrEmpty()) {
                Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val edt_idcard = findViewById<EditText>(R.id.edit_id_cardNum)
            if (edt_idcard.text.isNullOrEmpty()) {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Only a number accepted by isValidIdCard leads to a request; for any other value no
            // request is sent and no message is shown.
            if (AppStringUtils.isValidIdCard(
                    edt_idcard.text.toString()
                )
            ) {
                ApiClient().realNameAuth(this,edit_name.text.toString(),edit_id_cardNum.text.toString(),object :HttpCallback<HttpResult<String>>(this,true){
                    override fun onSuccess(response: Response<HttpResult<String>>?) {
                        super.onSuccess(response)
                        if (response?.body()!=null){
                            // A null body or a code other than 0 leaves the screen open and the
                            // cached user unchanged.
                            if (response.body()!!.code==0){
                                Toast.makeText(this@RealNameAuthActivity, "实名认证成功", Toast.LENGTH_SHORT).show()
                                // The user is read, changed and written back through App.userInfo.
                                // When no user is cached, certify is never set and null is written
                                // back.
                                val user = App.userInfo
                                user?.certify = true
                                App.userInfo = user
                                // The deposit screen is started before finish(), so it opens on
                                // top while this activity hands back its result.
                                if (!LoginUtils.hasDeposit()){
                                    ActivityNavigator.startActivity(
                                        this@RealNameAuthActivity,
                                        DepositRechargeActivity::class.java
                                    )
                                }
                                val intent = Intent()
                                setResult(Activity.RESULT_OK, intent)
                                this@RealNameAuthActivity.finish()
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
