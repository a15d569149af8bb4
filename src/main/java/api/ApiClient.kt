/*
 * Wraps each server call in one method that names its endpoint path and its form fields, then
 * hands them with the caller's callback to the private post. post builds an OkGo POST, adds the
 * signed-in uid first, then the fields in the order given, and starts it without waiting. The
 * parsed HttpResult reaches the caller only through the callback. The class holds no fields, so
 * the new ApiClient that each screen creates per request behaves the same as a shared one would.
 */
package api

import app.endpoints.ApiEndpoints
import com.evledor.trip.App
import com.evledor.trip.model.*
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.utils.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.sylelin.library.base.HttpResult
import java.io.File

/**
 * The app's only HTTP client. Every call posts to ApiEndpoints.apiBaseUrl + its path, tagged with
 * [tag], and carries `uid` when a user is signed in.
 */
class ApiClient {

    /**
     * T is the type the callback parses the body into. Each public method fixes it through its
     * callback's declared type, so this one helper serves every response shape.
     */
    private fun <T> post(tag: Any, path: String, callback: AbsCallback<T>, vararg params: Pair<String, Any?>) {
        val request = OkGo.post<T>(ApiEndpoints.apiBaseUrl + path).tag(tag)
        // The uid field is added only when App.userInfo exists and its uid is non-empty. A
        // signed-out user or an empty uid sends no uid field at all, rather than an empty one.
        App.userInfo?.uid?.takeIf { it.isNotEmpty() }?.let { request.params("uid", it) }
        for ((key, value) in params) {
            // A File becomes a multipart file part, and anything else is sent as its toString(). A
            // null is sent as "", so the key is still present: getNearbyVeh(tag, null, 120.5, cb)
            // sends lat="" and lng="120.5".
            if (value is File) request.params(key, value) else request.params(key, value?.toString() ?: "")
        }
        // execute returns at once. The outcome, success or error, reaches the callback later.
        request.execute(callback)
    }

    /**
     * lat and lng may be null; each null key then goes out empty, as post describes.
     */
    fun getNearbyVeh(tag: Any, lat: Double?, lng: Double?, callback: HttpCallback<HttpResult<VehList>>) =
        post(tag, ApiEndpoints.getAllVehPath, callback, "lat" to lat, "lng" to lng)

    fun getServiceArea(tag: Any, lat: Double, lng: Double, adcode: String, callback: HttpCallback<HttpResult<List<ServiceArea>>>) =
        post(tag, ApiEndpoints.getServiceAreaPath, callback, "lat" to lat, "lng" to lng, "adcode" to adcode)

    /**
     * Sends only the vehicle id to the user call-command path, and the response data is untyped.
     */
    fun findCar(tag: Any, vid: String, callback: HttpCallback<HttpResult<Any>>) =
        post(tag, ApiEndpoints.userSendCmdCallPath, callback, "vid" to vid)

    fun appointVeh(tag: Any, vid: String, callback: HttpCallback<HttpResult<AppointVeh>>) =
        post(tag, ApiEndpoints.appointVehPath, callback, "vid" to vid)

    /**
     * Carries no field of its own besides the uid that post adds.
     */
    fun getReservedCar(tag: Any, callback: HttpCallback<HttpResult<ReservedCar>>) =
        post(tag, ApiEndpoints.getAppointVehPath, callback)

    /**
     * The vehicle is named by vid, and the response data is a plain string.
     */
    fun cancelAppointVeh(tag: Any, vid: String, callback: HttpCallback<HttpResult<String>>) =
        post(tag, ApiEndpoints.cancelAppointVehPath, callback, "vid" to vid)

    fun getTravelMile(tag: Any, vid: String, keyword: String, callback: HttpCallback<HttpResult<TravelMile>>) =
        post(tag, ApiEndpoints.travelMilePath, callback, "vid" to vid, "keyword" to keyword)

    /** code 0 + the user's unpaid order, or code -1 when there is none. */
    fun getRidingOrder(tag: Any, callback: HttpCallback<HttpResult<GetRidingOrderBean>>) =
        post(tag, ApiEndpoints.getUnpayOrderPath, callback)

    fun getWallet(tag: Any, adcode: String, callback: HttpCallback<HttpResult<MyWallet>>) =
        post(tag, ApiEndpoints.coinPursePath, callback, "adcode" to adcode)

    /** Pays the user's unpaid order: 1 WeChat, 2 Alipay, 3 balance. */
    fun <T> payOrder(tag: Any, payType: Int, callback: HttpCallback<HttpResult<T>>) =
        post(tag, ApiEndpoints.payOrderV2Path, callback, "paytype" to payType)

    /**
     * keyword is always sent, and an empty keyword goes out as an empty field.
     */
    fun getParkingSites(tag: Any, lat: Double, lng: Double, keyword: String, callback: HttpCallback<HttpResult<ArrayList<Site>>>) =
        post(tag, ApiEndpoints.parkingAreaPath, callback, "lat" to lat, "lng" to lng, "keyword" to keyword)

    fun getNoParkingArea(tag: Any, adcode: String, lat: Double, lng: Double, callback: HttpCallback<HttpResult<List<Site>>>) =
        post(tag, ApiEndpoints.noParkingPath, callback, "adcode" to adcode, "lat" to lat, "lng" to lng)

    /** T is AppParam or AppParam?, as the callers declare it. */
    fun <T : AppParam?> getAppParam(tag: Any, adcode: String, vid: String, callback: HttpCallback<HttpResult<T>>) =
        post(tag, ApiEndpoints.appParamPath, callback, "adcode" to adcode, "vid" to vid)

    fun getUserInfo(tag: Any, callback: HttpCallback<HttpResult<UserInfo>>) =
        post(tag, ApiEndpoints.userInfoPath, callback)

    fun getActivityDisplay(tag: Any, adcode: String, callback: HttpCallback<HttpResult<List<ActivityDisplayBean>>>) =
        post(tag, ApiEndpoints.getActivityDisplayPath, callback, "adcode" to adcode)

    /**
     * The scanned code is sent under the field name vid, together with the scan position.
     */
    fun scanCode(tag: Any, lat: Double, lng: Double, code: String, callback: HttpCallback<HttpResult<RidingOrder>>) =
        post(tag, ApiEndpoints.scanPath, callback, "lat" to lat, "lng" to lng, "vid" to code)

    /**
     * The field name is the all-lowercase activityid.
     */
    fun receiveCoupon(tag: Any, activityId: String, callback: HttpCallback<HttpResult<Boolean>>) =
        post(tag, ApiEndpoints.activityUserReceiveCouponPath, callback, "activityid" to activityId)

    /** code 0 + the ride in progress; data null when there is none. */
    fun getCurrentOrder(tag: Any, callback: HttpCallback<HttpResult<RidingOrder>>) =
        post(tag, ApiEndpoints.getRidingOrderPath, callback)

    fun getAdvertisingList(tag: Any, callback: HttpCallback<HttpResult<ADListBean>>) =
        post(tag, ApiEndpoints.getActivityPath, callback)

    /**
     * Only this method takes a nullable callback. With a null callback no request is built or sent
     * at all.
     */
    fun getRechargePrice(tag: Any, adcode: String, callback: HttpCallback<HttpResult<List<GetRechargePrice>>>?) {
        callback?.let { post(tag, ApiEndpoints.getRechargePriceV2Path, it, "adcode" to adcode) }
    }

    /** type 0 = balance, 1 = deposit; data = MPayResult JSON. */
    fun recharge(tag: Any, amount: String, account: String?, type: Int, payType: Int, callback: HttpCallback<HttpResult<String>>) =
        post(tag, ApiEndpoints.rechargePath, callback, "amount" to amount, "account" to account, "type" to type, "paytype" to payType)

    fun getTripList(tag: Any, stime: String, callback: HttpCallback<HttpResult<ArrayList<MyTripBean>>>) =
        post(tag, ApiEndpoints.myTripPath, callback, "stime" to stime)

    /**
     * All four fields may be null. Each null goes out as an empty string, so the server always
     * receives all four keys.
     */
    fun getTripDetail(tag: Any, orderno: String?, vid: String?, stime: String?, etime: String?, callback: HttpCallback<HttpResult<MyTripDetailBean>>) =
        post(tag, ApiEndpoints.myTripTrailPath, callback, "orderno" to orderno, "vid" to vid, "stime" to stime, "etime" to etime)

    /**
     * The field name is the lowercase orderid, and a null orderId is sent as an empty value.
     */
    fun getOrderChargeDetail(tag: Any, orderId: String?, callback: HttpCallback<HttpResult<List<OrderChargeDetailBean>>>) =
        post(tag, ApiEndpoints.getOrderChargeDetailListPath, callback, "orderid" to orderId)

    /** Multipart upload; the part's file name is the file's own name (fileName at the caller). */
    fun uploadImage(tag: Any, fileName: String, file: File, callback: JsonCallback<HttpResult<MutableList<UpLoadImgBean>>>) =
        post(tag, ApiEndpoints.uploadImagesPath, callback, "file" to file)

    /**
     * Posts to uploadImgPath, a different path from the uploadImagesPath that uploadImage uses.
     * fileResourceId is sent as file_resource_id, and channel as its decimal text.
     */
    fun reportIllegal(tag: Any, channel: Int, vid: String, type: String, fileResourceId: String, remark: String, callback: JsonCallback<HttpResult<Any>>) =
        post(tag, ApiEndpoints.uploadImgPath, callback, "channel" to channel, "vid" to vid, "type" to type,
            "file_resource_id" to fileResourceId, "remark" to remark)

    fun realNameAuth(tag: Any, name: String, idCard: String, callback: HttpCallback<HttpResult<String>>) =
        post(tag, ApiEndpoints.certifyPath, callback, "name" to name, "idcard" to idCard)

    fun getDefinedAreaByVid(tag: Any, vid: String, callback: HttpCallback<HttpResult<DefinedAreaByVidBean>>) =
        post(tag, ApiEndpoints.getDefinedAreaByVidPath, callback, "vid" to vid)

    fun queryPayTypeOpen(tag: Any, adcode: String, type: String, callback: HttpCallback<HttpResult<Boolean>>) =
        post(tag, ApiEndpoints.areaGrayLevelPath, callback, "adcode" to adcode, "type" to type)

    /**
     * The declared type lets both the HttpResult and its String data be null.
     */
    fun getZhimaCreditAuthUrl(tag: Any, callback: HttpCallback<HttpResult<String?>?>) =
        post(tag, ApiEndpoints.zhimaCreditPath, callback)

    fun getCode(tag: Any, phone: String, callback: HttpCallback<HttpResult<Any>>) =
        post(tag, ApiEndpoints.getCodePath, callback, "phone" to phone)

    /**
     * Sends phone and code. If a user is already signed in, that user's uid is added as well,
     * because post adds it to every call.
     */
    fun login(tag: Any, phone: String, code: String, callback: HttpCallback<HttpResult<UserInfo>>) =
        post(tag, ApiEndpoints.userLoginPath, callback, "phone" to phone, "code" to code)

    /** Starts the ride; the position sent is App.location ("" when unknown). */
    fun unlock(tag: Any, vid: String, callback: HttpCallback<HttpResult<Any>>) =
        post(tag, ApiEndpoints.userSendCmdOpenLockPath, callback, "vid" to vid,
            "lat" to App.location?.latitude, "lng" to App.location?.longitude)

    /**
     * Unlike unlock, the caller supplies the position here, so lat and lng are never sent empty.
     */
    fun returnCar(tag: Any, vid: String, lat: Double, lng: Double, callback: HttpCallback<HttpResult<Any>>) =
        post(tag, ApiEndpoints.returnCarPath, callback, "vid" to vid, "lat" to lat, "lng" to lng)

    fun getRidingCards(tag: Any, adcode: String, callback: HttpCallback<HttpResult<List<RidingCard>>>) =
        post(tag, ApiEndpoints.getMonthlyCardListPath, callback, "adcode" to adcode)

    /**
     * paytype uses the codes listed at payOrder; CardBuyActivity always sends 2.
     */
    fun buyRidingCard(tag: Any, cardId: String, payType: Int, callback: HttpCallback<HttpResult<String>>) =
        post(tag, ApiEndpoints.buyRidingCardPath, callback, "cardid" to cardId, "paytype" to payType)

    /**
     * Same fields as getRidingCards but a different path, which lets one screen class serve both
     * card kinds.
     */
    fun getNoDepositCards(tag: Any, adcode: String, callback: HttpCallback<HttpResult<List<RidingCard>>>) =
        post(tag, ApiEndpoints.getFeeRidingCardPath, callback, "adcode" to adcode)

    /**
     * Mirrors buyRidingCard on the no-deposit path, with the same cardid and paytype fields.
     */
    fun buyNoDepositCard(tag: Any, cardId: String, payType: Int, callback: HttpCallback<HttpResult<String>>) =
        post(tag, ApiEndpoints.buyFeeRidingCardPath, callback, "cardid" to cardId, "paytype" to payType)

    fun getCoupons(tag: Any, callback: HttpCallback<HttpResult<List<Coupon>>>) =
        post(tag, ApiEndpoints.myCouponPath, callback)

    /**
     * Sends no position. The vehicle is identified only by vid, and the user by the uid that post
     * adds.
     */
    fun reportFault(tag: Any, vid: String, remark: String, callback: HttpCallback<HttpResult<Any>>) =
        post(tag, ApiEndpoints.faultApplyPath, callback, "vid" to vid, "remark" to remark)
}
