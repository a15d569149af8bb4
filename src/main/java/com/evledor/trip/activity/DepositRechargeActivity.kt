/*
 * Lets the user settle a riding deposit either by paying it through DepositPayDialog or by buying
 * a no-deposit card, and offers Zhima credit authorization through Alipay. initView wires two
 * mutually exclusive option cards whose checked states decide what the submit button does, then
 * asks the server which payment types are open for the current region. Each onResume refreshes the
 * cached user and app parameters and closes the screen once LoginUtils.hasDeposit() reports true.
 * A paid order arrives as an OrderPaidEvent on the main thread, which dismisses the dialog and
 * finishes. State is shared through App.userInfo, App.appParam, App.adcode and App.aMapLocation.
 */
package com.evledor.trip.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.LoginUtils
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.AppParam
import com.evledor.trip.model.UserInfo
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.widget.DepositPayDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import event.OrderPaidEvent
import api.ApiClient
import navigation.ActivityNavigator
import java.net.URLEncoder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DepositRechargeActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_deposit_recharge

    var depositType: Int = 0

    private val initialMode = 1
    /**
     * Created in initView and shown only when the deposit option is checked at submit time;
     * onPayEvent dismisses it.
     */
    var payDialog: DepositPayDialog? = null

    lateinit var msgApi: IWXAPI

    override fun onResume() {
        super.onResume()
        // A dialog that exists but is hidden is swapped for a fresh instance, so returning to the
        // screen reopens a new dialog rather than the old one.
        if (payDialog != null && !payDialog!!.isShowing) {
            payDialog = DepositPayDialog(this)
        }
        refreshUserInfo()
        loadAppParam()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        initToolbar(this.findViewById<Toolbar>(R.id.toolbar), true, "押金充值")
        payDialog = DepositPayDialog(this)
        Log.d("test111", "onCreate  DepositRechargeActivity")
        // Requests the authorization URL; the image only becomes visible through checkZhimaStatus.
        this.findViewById<ImageView>(R.id.card_zhi_ma).setOnClickListener {
            queryZhimaAuth()
        }
        // Selecting one card repaints both cards and flips both check marks, so at most one of
        // check_deposit and check_nodepositcard is checked after any click.
        this.findViewById<CardView>(R.id.card_deposit).setOnClickListener {
            this.findViewById<CardView>(R.id.card_nodepositcard)
                .setCardBackgroundColor(ContextCompat.getColor(this, R.color.white));
            this.findViewById<CardView>(R.id.card_deposit)
                .setCardBackgroundColor(ContextCompat.getColor(this, R.color.translucent_blue));
            (this.findViewById<CheckedTextView>(R.id.check_deposit)).isChecked = true
            (this.findViewById<CheckedTextView>(R.id.check_nodepositcard)).isChecked = false
            (this.findViewById<Button>(R.id.btn_submit)).background =
                ContextCompat.getDrawable(this, R.drawable.shape_btn_bg)
        }
        this.findViewById<CardView>(R.id.card_nodepositcard).setOnClickListener {
            this.findViewById<CardView>(R.id.card_nodepositcard)
                .setCardBackgroundColor(ContextCompat.getColor(this, R.color.translucent_blue));
            this.findViewById<CardView>(R.id.card_deposit)
                .setCardBackgroundColor(ContextCompat.getColor(this, R.color.white));
            (this.findViewById<CheckedTextView>(R.id.check_deposit)).isChecked = false
            (this.findViewById<CheckedTextView>(R.id.check_nodepositcard)).isChecked = true
            (this.findViewById<Button>(R.id.btn_submit)).background =
                ContextCompat.getDrawable(this, R.drawable.shape_btn_bg)
        }
        // With neither card clicked yet, both checks are in their layout state, and the else
        // branch only shows a toast.
        this.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if ((this.findViewById<CheckedTextView>(R.id.check_deposit)).isChecked) {
                payDialog?.show()
            } else if ((this.findViewById<CheckedTextView>(R.id.check_nodepositcard)).isChecked) {
                ActivityNavigator.startActivity(
                    this@DepositRechargeActivity,
                    NoDepositCarBuyActivity::class.java
                )

            } else {
                Toast.makeText(this, "请选择充值方式", Toast.LENGTH_SHORT).show()
            }
        }

        // The label is written only here, so an App.appParam stored later by loadAppParam in
        // onResume appears only when initView runs again.
        val appParam = App.appParam
        if (appParam != null) {
            this.findViewById<TextView>(R.id.tv_deposit).text = "${appParam.deposit}元"
        }

        checkDepositStatus()
        checkZhimaStatus()
    }

    /**
     * Merges the server's fields into a copy of the cached user; finishing here is how the screen
     * closes after the deposit is paid elsewhere.
     */
    private fun refreshUserInfo() {
        ApiClient().getUserInfo(this, object : HttpCallback<HttpResult<UserInfo>>(this) {
            override fun onSuccess(response: Response<HttpResult<UserInfo>>?) {
                super.onSuccess(response)
                // Requires a body, code 0 and non-null data; any other response leaves the cached
                // user as it was.
                if (response?.body() != null && response.body().code == 0 && response.body().data != null) {
                    val data = response.body().data
                    // When no user is cached, copy is never called, info is null, and that null is
                    // passed to App.saveUser.
                    val info = App.userInfo?.copy(
                        uid = data.uid,
                        account = data.account,
                        deposit = data.deposit,
                        certify = data.certify,
                        amount = data.amount,
                        totalmile = data.totalmile,
                        hasridingcard = data.hasridingcard,
                        zhimacreditstate = data.zhimacreditstate,
                        wxpayscorestate = data.wxpayscorestate
                    )
                    App.saveUser(info)
                    // Runs after saveUser, so hasDeposit sees the merged deposit field.
                    if (App.userInfo != null && LoginUtils.hasDeposit()) {
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Sends empty strings for both parameters and overwrites App.appParam only on code 0,
     * including with null data.
     */
    private fun loadAppParam() {
        ApiClient().getAppParam(this, "", "", object : HttpCallback<HttpResult<AppParam?>>(this) {
            override fun onSuccess(response: Response<HttpResult<AppParam?>>?) {
                super.onSuccess(response)
                if (response?.body() != null && response.body().code == 0) {
                    App.appParam = response.body().data
                }
            }
        })
    }

    private fun checkDepositStatus() {
        // Falls back from App.adcode to the last location's adCode, then to an empty string. For
        // example, adcode null with a location present sends that location's adCode.
        val adcode = if (App.adcode != null) {
            App.adcode!!
        } else if (App.aMapLocation != null) {
            App.aMapLocation!!.adCode
        } else {
            ""
        }
        ApiClient().queryPayTypeOpen(this, adcode, "deposit", object : HttpCallback<HttpResult<Boolean>>(this) {
            override fun onSuccess(response: Response<HttpResult<Boolean>>?) {
                super.onSuccess(response)
                if (response?.body() != null && response.body().data != null) {
                    val result = response.body().data
                    val serverStatus: Int = response.body().code
                    // The deposit card and its title are made visible when the server answers
                    // false or the code is -1. For example, data true with code 0 changes nothing,
                    // while data true with code -1 shows the card. Null data skips the check
                    // entirely.
                    if (!result || serverStatus == -1) {
                        this@DepositRechargeActivity.findViewById<TextView>(R.id.card_deposit_tv).visibility =
                            View.VISIBLE
                        this@DepositRechargeActivity.findViewById<CardView>(R.id.card_deposit).visibility =
                            View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Same region lookup and visibility rule as checkDepositStatus, applied to the Zhima title and
     * image with the "zhimacredit" type.
     */
    private fun checkZhimaStatus() {
        val adcode = if (App.adcode != null) {
            App.adcode!!
        } else if (App.aMapLocation != null) {
            App.aMapLocation!!.adCode
        } else {
            ""
        }
        ApiClient().queryPayTypeOpen(this, adcode, "zhimacredit", object : HttpCallback<HttpResult<Boolean>>(this) {
            override fun onSuccess(response: Response<HttpResult<Boolean>>?) {
                super.onSuccess(response)
                if (response?.body() != null && response.body().data != null) {
                    val result = response.body().data
                    val serverStatus: Int = response.body().code
                    if (!result || serverStatus == -1) {
                        this@DepositRechargeActivity.findViewById<TextView>(R.id.card_zhi_ma_title_tv).visibility =
                            View.VISIBLE
                        this@DepositRechargeActivity.findViewById<ImageView>(R.id.card_zhi_ma).visibility =
                            View.VISIBLE
                    }
                }
            }
        })
    }

    private fun queryZhimaAuth() {
        ApiClient().getZhimaCreditAuthUrl(this, object : HttpCallback<HttpResult<String?>?>(this) {
            override fun onSuccess(response: Response<HttpResult<String?>?>?) {
                super.onSuccess(response)
                // Code 0 with a URL opens Alipay; code 1 means authorization is already granted,
                // so the screen shows a toast and closes. Other codes do nothing.
                if (response != null && response.body()?.code == 0 && response.body()?.data != null) {
                    openAlipayCertify(
                        response.body()?.data.toString()
                    )
                }
                if (response != null && response.body()?.code == 1) {
                    Toast.makeText(this@DepositRechargeActivity, "芝麻信用权限已获取", Toast.LENGTH_SHORT)
                        .show()
                    finish()
                }
            }
        })
    }

    private fun openAlipayCertify(certifyUrl: String) {
        if (isAlipayInstalled()) {
            val intent = Intent(Intent.ACTION_VIEW)
            // The certify URL is percent-encoded so its own query characters stay inside the
            // single url parameter of the alipays link.
            val requestUri =
                "alipays://platformapi/startapp?appId=20000067&url=${URLEncoder.encode(certifyUrl)}"
            intent.setData(Uri.parse(requestUri))
            startActivity(intent)
        } else {
            // Without an app for the alipays scheme, the user is asked whether to open the Alipay
            // mobile site in a browser to install it; declining only dismisses the dialog.
            AlertDialog.Builder(this)
                .setMessage("是否下载并安装支付宝完成认证?")
                .setPositiveButton("好的") { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    val url = "https://m.alipay.com"
                    intent.setData(Uri.parse(url))
                    startActivity(intent)
                }
                .setNegativeButton("算了", { dialog, which -> dialog.dismiss() })
                .show()
        }
    }


    private fun isAlipayInstalled(): Boolean {
        val packageManager: PackageManager = packageManager
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alipays://")
        val resolveInfo: List<ResolveInfo>? = packageManager.queryIntentActivities(
            intent,
            PackageManager.GET_RESOLVED_FILTER
        )
        // The null check guards against a null list; an empty list means nothing handles the
        // scheme.
        return resolveInfo != null && resolveInfo.size > 0
    }


    /**
     * Delivered on the main thread, so touching the dialog and finishing are done on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: OrderPaidEvent) {
        this.payDialog?.dismiss()
        this.finish()
    }

}
