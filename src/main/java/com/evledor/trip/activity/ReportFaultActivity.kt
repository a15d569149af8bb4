/*
 * Validates two fields and sends them in one request. vid and remark are trimmed before the empty
 * checks, so whitespace alone fails. A reply with code 0 toasts and closes the screen. Any other
 * code shows retmsg and leaves both fields filled for another try.
 */
package com.evledor.trip.activity

import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.utils.HttpCallback
import api.ApiClient

/**
 * Fault report: vehicle number and a description, sent to the fault path. Checks run in order
 * (number, then description); the first failure sends nothing.
 */
class ReportFaultActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_report_fault
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, "故障申报")
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Both fields are read when the button is tapped, not when the view is set up.
            val vid = findViewById<EditText>(R.id.et_vid).text.toString().trim()
            val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
            if (vid.isEmpty()) {
                Toast.makeText(this, "车辆编号不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (remark.isEmpty()) {
                Toast.makeText(this, "请描述故障情况", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The vid is sent as typed; no format check or vehicle lookup happens here.
            ApiClient().reportFault(this, vid, remark, object : HttpCallback<HttpResult<Any>>(this, true) {
                override fun onSuccess(response: Response<HttpResult<Any>>?) {
                    super.onSuccess(response)
                    val body = response?.body() ?: return
                    if (body.code == 0) {
                        Toast.makeText(this@ReportFaultActivity, "提交成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(this@ReportFaultActivity, body.retmsg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }
}
