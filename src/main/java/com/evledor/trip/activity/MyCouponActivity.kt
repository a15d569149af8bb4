/*
 * Fills one list with the user's coupons from a single request made when the view is set up;
 * nothing reloads it later. Each row shows the amount followed by 元 and the expiry text exactly as
 * the server sends it.
 */
package com.evledor.trip.activity

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.Coupon
import com.evledor.trip.utils.HttpCallback
import api.ApiClient

/**
 * The user's coupons (amount and expiry), or "暂无优惠券" when there are none.
 */
class MyCouponActivity : BaseActivity() {
    private val couponAdapter = object : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_coupon) {
        override fun convert(holder: BaseViewHolder, item: Coupon) {
            holder.setText(R.id.tv_amount, "${item.amount}元")
            holder.setText(R.id.tv_expire, "有效期至 ${item.expiretime}")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_coupon
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, "我的优惠券")
        val rvCoupons = findViewById<RecyclerView>(R.id.rv_coupons)
        rvCoupons.layoutManager = LinearLayoutManager(this)
        rvCoupons.adapter = couponAdapter

        // The activity is the request tag, and the list stays empty until this callback runs.
        ApiClient().getCoupons(this, object : HttpCallback<HttpResult<List<Coupon>>>(this, true) {
            override fun onSuccess(response: Response<HttpResult<List<Coupon>>>?) {
                super.onSuccess(response)
                val body = response?.body() ?: return
                if (body.code != 0) {
                    Toast.makeText(this@MyCouponActivity, body.retmsg, Toast.LENGTH_SHORT).show()
                }
                // A non-zero code or null data both yield an empty list, so a failed load still
                // replaces the rows. Code 1, for example, gives a toast with retmsg plus the 暂无优惠券
                // label.
                val list = if (body.code == 0) body.data ?: emptyList() else emptyList()
                couponAdapter.setList(list)
                // The label follows the list actually set, not the response code.
                findViewById<TextView>(R.id.tv_empty).visibility =
                    if (list.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }
}
