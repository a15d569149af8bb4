/*
 * Loads the wallet in onResume rather than initView, so it runs on first display and again after
 * the recharge screen closes. The area code is App.adcode, else the last AMap fix's adCode, else
 * empty. Both amounts are shown only when code is 0 and data is present. Otherwise the previous
 * text stays and retmsg is toasted.
 */
package com.evledor.trip.activity

import android.annotation.SuppressLint
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.MyWallet
import com.evledor.trip.utils.HttpCallback
import api.ApiClient
import navigation.ActivityNavigator

/**
 * Wallet: balance and gift balance for the current area, and the way to recharge. The wallet is
 * reloaded each time the screen comes back, so a recharge shows on return.
 */
class MyWalletActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_my_wallet
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, "我的钱包")
        findViewById<Button>(R.id.btn_recharge).setOnClickListener {
            ActivityNavigator.startActivity(this, RechargeActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        loadWallet()
    }

    private fun loadWallet() {
        // This callback is built with only the activity, while the other screens' requests also
        // pass true.
        ApiClient().getWallet(this, App.adcode ?: App.aMapLocation?.adCode ?: "", object : HttpCallback<HttpResult<MyWallet>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: Response<HttpResult<MyWallet>>?) {
                super.onSuccess(response)
                val body = response?.body() ?: return
                val wallet = body.data
                if (body.code == 0 && wallet != null) {
                    // The amounts are shown as the server formats them, with no rounding here.
                    findViewById<TextView>(R.id.tv_balance).text = "余额 ${wallet.balance} 元"
                    findViewById<TextView>(R.id.tv_give_balance).text = "赠送余额 ${wallet.givebalance} 元"
                } else {
                    Toast.makeText(this@MyWalletActivity, body.retmsg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
