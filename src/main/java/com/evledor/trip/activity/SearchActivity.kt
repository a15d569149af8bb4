/*
 * Searches places from typed text using AMap input tips and returns the chosen tip's point to the
 * caller. Each edit of edit_query sends a new asynchronous Inputtips request that is not limited
 * to the current city. A successful reply replaces the adapter's list, unless the text has changed
 * since the request. Tapping a row puts that tip's point under "localPoint", sets RESULT_OK and
 * finishes.
 */
package com.evledor.trip.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.amap.api.services.core.AMapException
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import kotlinx.android.synthetic.main.activity_search.*
import com.chad.library.adapter.base.listener.OnItemClickListener

class SearchActivity : BaseActivity(), Inputtips.InputtipsListener {

    /**
     * Replies are delivered to SearchTextWatcher's listener, not to this method.
     */
    override fun onGetInputtips(tips: MutableList<Tip>?, p1: Int) {
    }

    override fun getLayoutId() = R.layout.activity_search

    override fun initView() {
        initToolbar(toolbar, true)
        val mAdapter = object : BaseQuickAdapter<Tip, BaseViewHolder>(R.layout.item_search) {
            override fun convert(helper: BaseViewHolder, item: Tip) {
                helper.setText(R.id.tv_search_value, item.name)
            }
        }
        rec_search_result.setAdapter(mAdapter)

        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                // The position indexes the adapter's current data, which each successful reply
                // replaces.
                val tip = mAdapter.data[position]
                intent.putExtra("localPoint", tip.point)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        // The local class captures mAdapter and edit_query, so the watcher can both start requests
        // and fill the list.
        class SearchTextWatcher : TextWatcher, Inputtips.InputtipsListener {
            override fun onGetInputtips(tips: MutableList<Tip>?, rCode: Int) {
                // A failed reply keeps the previous results on screen.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    mAdapter.setList(tips)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // The query is read from the view itself rather than from the Editable argument.
                val ctv = edit_query
                val newText = ctv.text.toString()
                val inputquery = InputtipsQuery(newText, null)
                inputquery.cityLimit = false //是否限制在当前城市
                // A fresh Inputtips is created per edit, so several requests can be in flight at
                // once.
                val inputTips = Inputtips(this@SearchActivity, inputquery)
                // A reply for text that has since changed is dropped.
                inputTips.setInputtipsListener { tips, rCode -> if (ctv.text.toString() == newText) onGetInputtips(tips, rCode) }
                inputTips.requestInputtipsAsyn()
            }
        }

        edit_query.addTextChangedListener(SearchTextWatcher())
    }
}
