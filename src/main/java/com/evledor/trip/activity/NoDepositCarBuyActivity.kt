package com.evledor.trip.activity

import com.sylelin.library.base.HttpResult
import com.evledor.trip.R
import com.evledor.trip.model.RidingCard
import com.evledor.trip.utils.HttpCallback
import api.ApiClient

/**
 * No-deposit card purchase (riding without a deposit): the list and the Alipay purchase live in
 * CardBuyActivity.
 */
class NoDepositCarBuyActivity : CardBuyActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_no_deposit_car_buy
    }

    override fun getScreenTitle(): String = "购买免押金卡"

    override fun loadCards(adcode: String, callback: HttpCallback<HttpResult<List<RidingCard>>>) {
        ApiClient().getNoDepositCards(this, adcode, callback)
    }

    override fun buyCard(cardId: String, payType: Int, callback: HttpCallback<HttpResult<String>>) {
        ApiClient().buyNoDepositCard(this, cardId, payType, callback)
    }
}
