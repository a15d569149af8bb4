/*
 * Plugs the riding-card title, layout and the two riding-card requests into CardBuyActivity, which
 * handles the list, the selection and the payment.
 */
package com.evledor.trip.activity

import com.sylelin.library.base.HttpResult
import com.evledor.trip.R
import com.evledor.trip.model.RidingCard
import com.evledor.trip.utils.HttpCallback
import api.ApiClient

/**
 * Riding-card purchase: the list and the Alipay purchase live in CardBuyActivity.
 */
class RidingCardBuyActivity : CardBuyActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_riding_card_buy
    }

    override fun getScreenTitle(): String = "购买骑行卡"

    /**
     * Called once from CardBuyActivity.initView, with the area code chosen there.
     */
    override fun loadCards(adcode: String, callback: HttpCallback<HttpResult<List<RidingCard>>>) {
        ApiClient().getRidingCards(this, adcode, callback)
    }

    override fun buyCard(cardId: String, payType: Int, callback: HttpCallback<HttpResult<String>>) {
        ApiClient().buyRidingCard(this, cardId, payType, callback)
    }
}
