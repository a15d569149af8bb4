/*
 * Drives a card purchase through two requests on the main thread and one blocking SDK call off it.
 * initView asks the subclass for the area's cards and fills cardAdapter. A tap stores the row
 * index in selectedPosition and rebinds every row, so only the tapped row is highlighted.
 * buySelected sends the chosen card's id to the subclass's purchase request and reads the Alipay
 * order string out of the response. It runs the Alipay SDK on a worker thread and posts the result
 * Map to payHandler, which reports the outcome on the main looper.
 */
package com.evledor.trip.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.App
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.MPayResult
import com.evledor.trip.model.RidingCard
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.utils.PayResult

/**
 * The card purchase screen shared by riding cards and no-deposit cards: lists the area's cards,
 * a tap selects one, and "购买" buys it with Alipay. Subclasses give the title, the layout and
 * the two requests.
 */
abstract class CardBuyActivity : BaseActivity() {
    /**
     * Shown as the toolbar title.
     */
    abstract fun getScreenTitle(): String

    /**
     * Must pass callback to a request that returns the cards for adcode; initView supplies both
     * arguments.
     */
    abstract fun loadCards(adcode: String, callback: HttpCallback<HttpResult<List<RidingCard>>>)

    /**
     * payType is the pay code the purchase request sends; buySelected always passes 2.
     */
    abstract fun buyCard(cardId: String, payType: Int, callback: HttpCallback<HttpResult<String>>)

    /** -1 while nothing is selected. */
    var selectedPosition = -1

    val cardAdapter = object : BaseQuickAdapter<RidingCard, BaseViewHolder>(R.layout.item_riding_card) {
        override fun convert(holder: BaseViewHolder, item: RidingCard) {
            holder.setText(R.id.tv_card_name, item.name)
            holder.setText(R.id.tv_card_days, "${item.days}天")
            holder.setText(R.id.tv_card_price, "${item.price}元")
            // The highlight is decided at bind time from selectedPosition, so a previously chosen
            // row loses it only when it is rebound.
            val color = if (holder.layoutPosition == selectedPosition) R.color.translucent_blue else R.color.white
            holder.itemView.setBackgroundColor(ContextCompat.getColor(this@CardBuyActivity, color))
            holder.itemView.setOnClickListener {
                // layoutPosition is read at tap time, so it matches the row's current place in the
                // list.
                selectedPosition = holder.layoutPosition
                // A full rebind is what clears the old highlight. Notifying only the tapped row
                // would leave two rows blue.
                notifyDataSetChanged()
            }
        }
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, getScreenTitle())
        val rvCards = findViewById<RecyclerView>(R.id.rv_cards)
        rvCards.layoutManager = LinearLayoutManager(this)
        rvCards.adapter = cardAdapter
        findViewById<Button>(R.id.btn_buy).setOnClickListener { buySelected() }

        // The area code falls back from App.adcode to the last AMap fix's adCode, and then to an
        // empty string.
        loadCards(App.adcode ?: App.aMapLocation?.adCode ?: "", object : HttpCallback<HttpResult<List<RidingCard>>>(this, true) {
            override fun onSuccess(response: Response<HttpResult<List<RidingCard>>>?) {
                super.onSuccess(response)
                val body = response?.body() ?: return
                if (body.code == 0 && body.data != null) {
                    // The selection is cleared before the new list is set, so an index into the
                    // old list is never bought.
                    selectedPosition = -1
                    cardAdapter.setList(body.data)
                } else {
                    Toast.makeText(this@CardBuyActivity, body.retmsg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun buySelected() {
        // Rejects both no selection (-1) and an index past the current list, for example 3 when
        // only 2 cards are listed.
        if (selectedPosition < 0 || selectedPosition >= cardAdapter.data.size) {
            Toast.makeText(this, "请选择卡片", Toast.LENGTH_SHORT).show()
            return
        }
        val card = cardAdapter.data[selectedPosition]
        // 2 = Alipay, the only pay type offered here.
        buyCard(card.id, 2, object : HttpCallback<HttpResult<String>>(this, true) {
            override fun onSuccess(response: Response<HttpResult<String>>?) {
                super.onSuccess(response)
                val body = response?.body() ?: return
                if (body.code != 0) {
                    Toast.makeText(this@CardBuyActivity, body.retmsg, Toast.LENGTH_SHORT).show()
                    return
                }
                // data is the MPayResult JSON; its obj is the Alipay order string.
                val payResult: MPayResult? = Gson().fromJson(body.data, MPayResult::class.java)
                val orderInfo = payResult?.obj ?: return
                // payV2 blocks while the Alipay screen is open, so it runs on its own thread. Its
                // result returns to the main thread through payHandler.
                Thread {
                    val result = com.alipay.sdk.app.PayTask(this@CardBuyActivity).payV2(orderInfo, true)
                    val msg = Message()
                    msg.what = payMessageWhat
                    msg.obj = result
                    payHandler.sendMessage(msg)
                }.start()
            }
        })
    }

    /**
     * Tags pay results so that handleMessage can skip any other message.
     */
    private val payMessageWhat = 1

    @SuppressLint("HandlerLeak")
    private val payHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what != payMessageWhat) return
            @Suppress("UNCHECKED_CAST")
            val payResult = PayResult(msg.obj as Map<String, String>)
            // Only "9000" is a finished payment; anything else (6001 = cancelled) is a failure.
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                Toast.makeText(this@CardBuyActivity, "支付成功", Toast.LENGTH_SHORT).show()
                // Only success closes the screen. A failure leaves it open with the selection
                // kept, so another purchase can be tried.
                finish()
            } else {
                Toast.makeText(this@CardBuyActivity, "支付失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
