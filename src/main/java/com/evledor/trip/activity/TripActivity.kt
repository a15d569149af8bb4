/*
 * Shows the user's trips as a paged list of paid trips plus a banner for an unpaid one. onResume
 * requests the first page with the current time as the cursor. The load-more listener requests
 * later pages with the stime of the last paid trip as the cursor. loadTrips sorts each response by
 * paystatus: paid trips build up in paidTrips and are pushed to the adapter, while an unpaid trip
 * fills the banner. lastPage and firstLoadMore are shared by the response handler and the
 * load-more listener to decide whether to fetch, complete or end loading, and a tap on a row or
 * the banner opens TripDetailActivity with the trip under "key_orderinfo".
 */
package com.evledor.trip.activity

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener

import com.chad.library.adapter.base.module.LoadMoreModule

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.MyTripBean
import com.evledor.trip.utils.HttpCallback

import util.TimeUtil

import api.ApiClient

import navigation.ActivityNavigator


import kotlinx.android.synthetic.main.activity_trip.*

class TripActivity : BaseActivity() {

    // Null until initView assigns it, so the response handler reaches it only through safe calls.
    private var adapter: BaseQuickAdapter<MyTripBean, BaseViewHolder>? = null
    // Only ever overwritten, never cleared, so a first-page reload that hides the banner still
    // keeps the previous value.
    private var unpaidTrip: MyTripBean? = null
    // Cleared only when a first-page response arrives, so a load-more response appends to what is
    // already shown.
    private var paidTrips = ArrayList<MyTripBean>()
    private var lastPage: ArrayList<MyTripBean> = ArrayList()
    // Starts true and is set false once in the load-more listener; nothing shown sets it back.
    private var firstLoadMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar(toolbar, true, "行程")
    }

    override fun onResume() {
        super.onResume()
        // The current time is the first-page cursor, so each return to this screen reloads the
        // list from the newest trips.
        val stime: String = TimeUtil.getCurrentDate(TimeUtil.dateFormatYMDHMS)
        this.loadTrips(stime, true)
    }

    override fun initView() {
        this.adapter = this.createAdapter()
        this.rec_trip.adapter = this.adapter
        this.mytripa_nopayorder_ly.setOnClickListener(this.clickListener)
    }

    private fun createAdapter(): BaseQuickAdapter<MyTripBean, BaseViewHolder> {
        val baseQuickAdapter = object : BaseQuickAdapter<MyTripBean, BaseViewHolder>(R.layout.item_mytripa_rv),
            LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: MyTripBean) {
                // Turns the T separator of the timestamp into a space for display.
                holder.setText(R.id.item_mytripa_rv_ordertime_tv, item.getStime()?.replace("T", " "))
                holder.setText(R.id.item_mytripa_rv_ordercosetime_tv, "${item.getRidingtime()}分")
                holder.setText(R.id.item_mytripa_rv_ordercount_tv, "${item.getAmount()}元")
            }
        }
        baseQuickAdapter.setOnItemChildClickListener(this.itemChildClickListener)
        baseQuickAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The adapter's data is the list given by setList(paidTrips), so position indexes
                // paid trips only.
                val data = adapter.data as ArrayList<MyTripBean>
                ActivityNavigator.startActivity(
                    this@TripActivity,
                    TripDetailActivity::class.java,
                    Pair("key_orderinfo", data[position])
                )
            }
        })
        baseQuickAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The first load-more after a page of fewer than 10 trips fetches nothing. It
                // clears firstLoadMore and re-enables loading (loadMoreComplete: the module is
                // still Loading here), so only a later trigger reaches the branches below.
                if (firstLoadMore && lastPage.size < 10) {
                    firstLoadMore = false
                    baseQuickAdapter.loadMoreModule.loadMoreComplete()
                } else {
                    // Example: a last page of 4 trips with firstLoadMore true only completes; a
                    // later trigger finds 4 != 0 and fetches again. A last page of 0 trips ends
                    // loading, so no further triggers fire.
                    if (lastPage.size == 0) {
                        baseQuickAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        if (paidTrips.size == 0) return
                        // The cursor for the next page is the stime of the last paid trip appended
                        // so far.
                        val stime =
                            paidTrips.get(paidTrips.size - 1).getStime()
                        this@TripActivity.loadTrips(stime, false)
                    }
                }
            }
        })
        // Shown by the adapter while it has no paid trips.
        val emptyView: View = getLayoutInflater().inflate(R.layout.rvlayout_empty, null)
        baseQuickAdapter.setEmptyView(emptyView)
        return baseQuickAdapter
    }

    private fun loadTrips(stime: String, isFirst: Boolean) {
        // A first-page load hides the banner up front. It reappears only if this response holds a
        // non-paid trip.
        if (isFirst) {
            this.mytripa_nopayordertitle_tv.setVisibility(View.GONE)
            this.mytripa_nopayorder_ly.setVisibility(View.GONE)
        }
        ApiClient().getTripList(this, stime, object : HttpCallback<HttpResult<ArrayList<MyTripBean>>>(this) {
            override fun onSuccess(response: Response<HttpResult<ArrayList<MyTripBean>>>?) {
                super.onSuccess(response)
                // A null response or body leaves the lists, adapter and banner unchanged.
                val result: HttpResult<ArrayList<MyTripBean>>? = response?.body()
                if (result != null) {
                    // A first-page load replaces the trips shown so far
                    if (isFirst) {
                        paidTrips.clear()
                    }
                    // lastPage holds only the latest page, and its size drives the load-more
                    // decisions above. paidTrips accumulates across pages.
                    lastPage = result.data
                    for (bean in lastPage.iterator()) {
                        // Only a paystatus of exactly 1 counts as paid. Any other value goes to
                        // the unpaid banner instead of the list. Later unpaid trips overwrite
                        // unpaidTrip, so the banner shows the last one in the page.
                        if (bean.getPaystatus() == 1) {
                            paidTrips.add(bean)
                        } else {
                            unpaidTrip = bean
                            this@TripActivity.mytripa_nopayordertitle_tv.setVisibility(View.VISIBLE)
                            this@TripActivity.mytripa_nopayorder_ly.setVisibility(View.VISIBLE)
                            val time: String = bean.getStime().replace("T", " ")
                            this@TripActivity.mytripa_nopayordertime_tv.setText(time)
                            this@TripActivity.item_mytripa_rv_ordercosetime_tv.setText("${bean.getRidingtime()}分")
                            this@TripActivity.mytripa_nopayordercount_tv.setText("${bean.getAmount()}元")
                        }
                    }
                    // The adapter now shows every paid trip gathered so far, in the order the
                    // pages returned them.
                    adapter?.setList(paidTrips)
                    // Moves the load-more module out of Loading so that scrolling can trigger the
                    // listener again.
                    adapter?.loadMoreModule?.loadMoreComplete()
                }
            }
        })
    }

    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // A null view is ignored, since its id is needed to choose the action.
            if (v == null) return
            when (v.id) {
                // The banner opens the detail for unpaidTrip, which is the last unpaid trip
                // seen.
                R.id.mytripa_nopayorder_ly -> ActivityNavigator.startActivity(
                    this@TripActivity,
                    TripDetailActivity::class.java,
                    Pair("key_orderinfo", unpaidTrip)
                )
            }
        }
    }

    private val itemChildClickListener: OnItemChildClickListener = object : OnItemChildClickListener {
        // No child view id is matched, so child clicks currently do nothing.
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (view.id) {
            }
        }
    }

    // The layout that holds rec_trip, the toolbar and the unpaid-trip banner views used above.
    override fun getLayoutId(): Int {
        return R.layout.activity_trip
    }
}
