/*
 * Runs the home map screen of a ride app. It follows the user's location on an AMap and draws
 * nearby vehicles, parking sites, no-parking areas and service areas as overlays, and it starts
 * reserving, scanning and paying. Camera moves drive most reloading: onCameraChangeFinish measures
 * the distance from lastCenter, and past 200 m it reloads the layer picked by the segment control,
 * where index 0 is vehicles and index 1 is parking. isAppointVeh switches the vehicle layer
 * between all nearby vehicles and the single reserved vehicle with its walking route. Server calls
 * go through ApiClient with HttpCallback subclasses, and their results change the views and
 * overlays on the main thread. Payments go through WeChat, Alipay or balance, and an
 * OrderPaidEvent refreshes the user panel, the vehicles and the order state.
 */
package com.evledor.trip

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import com.alipay.sdk.app.PayTask
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.sylelin.library.commonwidget.CustomDialog
import com.sylelin.library.commonwidget.LoadingDialog
import com.sylelin.library.commonwidget.SegmentControlView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evledor.trip.activity.ChargeStandardActivity
import com.evledor.trip.activity.DepositRechargeActivity
import com.evledor.trip.activity.InviteFriendsActivity
import com.evledor.trip.activity.JoinActivity
import com.evledor.trip.activity.LoginActivity
import com.evledor.trip.activity.MwebViewActivity
import com.evledor.trip.activity.MyCouponActivity
import com.evledor.trip.activity.MyWalletActivity
import com.evledor.trip.activity.QrCodeParser
import com.evledor.trip.activity.RealNameAuthActivity
import com.evledor.trip.activity.RechargeActivity
import com.evledor.trip.activity.RidingCardBuyActivity
import com.evledor.trip.activity.RidingInActivity
import com.evledor.trip.activity.SearchActivity
import com.evledor.trip.activity.SettingActivity
import com.evledor.trip.activity.TripActivity
import com.evledor.trip.activity.TripDetailActivity
import com.evledor.trip.activity.UserInfoActivity
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.ADListBean
import com.evledor.trip.model.ActivityDisplayBean
import com.evledor.trip.model.AliPayResult
import com.evledor.trip.model.AppParam
import com.evledor.trip.model.AppointVeh
import com.evledor.trip.model.GetRidingOrderBean
import com.evledor.trip.model.MyTripBean
import com.evledor.trip.model.ReservedCar
import com.evledor.trip.model.RidingOrder
import com.evledor.trip.model.ServiceArea
import com.evledor.trip.model.Site
import com.evledor.trip.model.TravelMile
import com.evledor.trip.model.UserInfo
import com.evledor.trip.model.VehList
import com.evledor.trip.model.WxPayResultNew
import com.evledor.trip.utils.AppStringUtils
import com.evledor.trip.utils.CoordinateConverter
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.utils.LocationHelper
import com.evledor.trip.utils.LocationSettingsUtils
import com.evledor.trip.utils.PayResult
import com.evledor.trip.utils.RomUtils
import com.evledor.trip.utils.SpUtils
import com.evledor.trip.widget.ActivityPopupDialog
import com.evledor.trip.widget.CountDownView
import com.evledor.trip.widget.PromptDialog
import com.evledor.trip.widget.RideServiceDialog
import com.evledor.trip.widget.SelectPayTypeEnd
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import app.endpoints.ApiEndpoints
import event.OrderErrorEvent
import event.OrderPaidEvent
import event.PromptEvent
import java.math.BigDecimal
import api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import navigation.startActivity
import overlay.SiteMarkerOverlay
import overlay.VehicleMarkerOverlay
import overlay.WalkRouteOverlay
import util.TimeUtil
import logging.LogUtil

/**
 * Acts as its own listener for camera moves, location fixes, reverse geocoding and route searches,
 * so the map state below is read and written from those callbacks, from click handlers and from
 * HTTP callbacks alike.
 */
class MainActivity : BaseActivity(), AMap.OnCameraChangeListener, AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener, RouteSearch.OnRouteSearchListener {
    /**
     * True while the user holds a reservation. appointVehicle and loadReservedCar set it.
     * Cancelling, the countdown finishing, or an empty reservation clears it. While it is true,
     * marker taps keep endPoint, map taps keep the route, and camera moves redraw only the
     * reserved vehicle.
     */
    var isAppointVeh = false
    /**
     * Created lazily by pollRidingOrder when an order is still unpaid, and closed when polling
     * sees the order settled, gets code -1, or reaches the sixth poll.
     */
    private var orderProgressDialog: LoadingDialog? = null
    /**
     * The single pay dialog instance. showOrderPayDialog rebuilds it only when it is absent or not
     * showing. A balance payment, an Alipay success, a close tap or OrderPaidEvent dismisses it.
     */
    var orderPayDialog: CustomDialog? = null

    @SuppressLint("HandlerLeak")
    val backPressHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Guards showActivityPopups, so the popup request goes out at most once per activity instance.
     */
    private var activityPopupShown = false

    /**
     * The order matters here. mapView.onCreate runs before initMapSettings reads mapView.map, and
     * initMapSettings runs before setupClickListeners. Otherwise aMap would still be null, and the
     * marker and map click listeners, set through aMap?., would be silently skipped.
     */
    override fun initView() {
        mapView = findViewById<MapView>(R.id.map)
        // The MapView needs onCreate with the saved state before its map is used. The rest of its
        // lifecycle is forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView?.onCreate(savedInstanceState)

        StatusBarUtil.setColorForDrawerLayout(this, findViewById<DrawerLayout>(R.id.drawerLayout), ContextCompat.getColor(this, R.color.colorPrimary), 0)
        // msgApi is used later for the WeChat install check in showOrderPayDialog and for sending
        // the PayReq in payOrder.
        msgApi = WXAPIFactory.createWXAPI(this, null)
        StatusBarUtil.setLightMode(this)
        requestLocationPermission()

        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.icon_navigationcircle_start)

        BGAQRCodeUtil.setDebug(true)

        initMapSettings()
        setupClickListeners()

        // Only the first fix from LocationHelper loads service areas, because locationInitialized
        // guards it. loadServiceAreas stops these updates once its request returns.
        LocationHelper.startLocation(this) { aMapLocation -> if (!locationInitialized) { locationInitialized = true; loadServiceAreas(aMapLocation.latitude, aMapLocation.longitude) } }

        // Setting authPrompted before opening login keeps refreshUserPanel from also sending the
        // user to real-name or deposit screens on the next resume.
        if (App.userInfo == null) { LoginUtils.authPrompted = true; startActivity<LoginActivity>() }
    }

    var rideServiceDialog: RideServiceDialog? = null

    /**
     * Makes loadAdvertisement send its request at most once per activity instance.
     */
    private var advertisementShown = false

    /**
     * Set on the first LocationHelper fix in initView, so service areas load once from there.
     * Later loads come from onRegeocodeSearched.
     */
    var locationInitialized = false

    lateinit var msgApi: IWXAPI

    var mapView: MapView? = null
    var aMap: AMap? = null
    /**
     * onMyLocationChange does its first-fix work only while this is true: zoom 18 on the fix, load
     * parameters and load vehicles. It is cleared after the first fix that is not (0, 0).
     */
    var firstLocate: Boolean = true
    /**
     * Makes the camera jump to the default point only once, however many (0, 0) fixes arrive.
     */
    var defaultLocationApplied = false
    var locationChangedListener: LocationSource.OnLocationChangedListener? = null
    var walkRouteResult: WalkRouteResult? = null
    var walkRouteOverlay: WalkRouteOverlay? = null
    var vehicleMarkers: VehicleMarkerOverlay? = null
    var siteMarkers: SiteMarkerOverlay? = null
    /**
     * True once a walking route is drawn. While it is true, onCameraChangeFinish only moves
     * lastCenter, so the route's zoomToSpan never triggers a reload. Map taps, recentering and the
     * countdown clear it.
     */
    var routeShowing = false
    /**
     * The camera target after the last finished move, or the first fix if no move has finished
     * yet. Vehicle, parking and no-parking queries all center on it. While it is null, those
     * loaders show a toast and return.
     */
    var mapCenter: LatLng? = null
    /**
     * The center where the current layer was last loaded. onCameraChangeFinish measures each move
     * from here and moves it only when it reloads.
     */
    var lastCenter: LatLng? = null
    /**
     * The start of the walking route. The camera center after each move, the first fix and
     * searchWalkRoute set it. A map tap on the vehicle tab resets it to null, and marker taps then
     * fall back to mapCenter.
     */
    var startPoint: LatLonPoint? = null
    /**
     * The position of the chosen or reserved vehicle. Marker taps replace it only while no
     * reservation is held, so the reserved vehicle stays the route target.
     */
    var endPoint: LatLonPoint? = null
    var loadingDialog: LoadingDialog? = null
    var geocodeSearch: GeocodeSearch? = null
    /**
     * The title of the last tapped marker. Vehicle markers use the vid as title, so for them this
     * is the vehicle id. It is sent to findCar, appointVeh, cancelAppointVeh and getTravelMile.
     */
    var selectedPlaceName: String = ""
    /**
     * False for 500 ms after each scan tap, until handler sets it back.
     */
    private var scanEnabled = true

    /**
     * The adcode from the last reverse geocode. Any change, including the first result while it is
     * still empty, reloads service areas.
     */
    var cityAdCode: String = ""

    /**
     * Service area outlines from loadServiceAreas. onCameraChangeFinish shows them only below zoom
     * 13, and the first real fix hides them.
     */
    val serviceAreaPolygons = ArrayList<Polygon>()
    /**
     * Areas from getNoParkingArea, drawn by drawStations and removed from the map by
     * clearStationOverlays.
     */
    val stationPolygons = ArrayList<Polygon>()
    val serviceAreaPolylines = ArrayList<Polyline>()
    val stationPolylines = ArrayList<Polyline>()

    /**
     * Tags the Alipay result message that the worker thread in payByAlipay sends to payHandler.
     */
    private val payMessageWhat = 1

    @SuppressLint("HandlerLeak")
    private val payHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payMessageWhat) {
                val map = msg.obj as Map<String, String>
                val result = PayResult(map)
                result.getResult()
                if (TextUtils.equals(result.getResultStatus(), "9000")) {
                    Toast.makeText(this@MainActivity, "支付成功", Toast.LENGTH_SHORT).show()
                    orderPayDialog?.dismiss()
                    LoginUtils.needRefreshOrder = true
                } else {
                    Toast.makeText(this@MainActivity, "支付失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Re-enables the scan button after the throttle delay
    private val handler = object : Handler() { override fun handleMessage(msg: Message) { super.handleMessage(msg); scanEnabled = true } }

    // Polls the riding order up to six times before closing the progress dialog
    @SuppressLint("HandlerLeak")
    private val pollHandler = object : Handler() { var count = 0; override fun handleMessage(msg: Message) { super.handleMessage(msg); count++; if (count == 6) { count = 0; if (orderProgressDialog != null && orderProgressDialog!!.isShowing) { orderProgressDialog?.close() } } else { pollRidingOrder() } } }

    /**
     * Builds one PoiItem per vehicle, with the vid as the title, and replaces both marker sets. An
     * empty or null list therefore leaves no vehicle markers. The overlay object is created once
     * and then reused through setPoiItems. It also closes the loading dialog opened by
     * loadNearbyVehicles. The markers and the dialog are changed on the main thread.
     */
    inner class VehicleLoadThread(private val vehicles: VehList?) : Thread() {
        override fun run() {
            // The PoiItem list is built off the main thread, and every vehicle marker gets the
            // same vehicles.img. Site markers, active site areas and no-parking areas are removed
            // as well, so the vehicle layer shows only vehicles. Service area overlays stay.
            super.run(); val veList = ArrayList<PoiItem>(); if (vehicles != null && vehicles.veh != null) { for (veh in vehicles.veh) { val poiItem = PoiItem(veh.vid, LatLonPoint(veh.lat, veh.lng), veh.vid, vehicles.img); veList.add(poiItem) } }; runOnUiThread { vehicleMarkers?.removeFromMap(); siteMarkers?.removeFromMap(); if (veList.size > 0) { if (vehicleMarkers == null) { vehicleMarkers = VehicleMarkerOverlay(aMap, veList) } else { vehicleMarkers?.setPoiItems(veList) }; vehicleMarkers?.addToMap() }; clearActiveSiteOverlays(); clearStationOverlays(); if (loadingDialog != null && loadingDialog!!.isShowing) { loadingDialog?.close() } }
        }
    }

    /**
     * Each Site.points string is "lng,lat|lng,lat|...", with longitude first. Empty segments such
     * as a trailing "|" are skipped. For example "113.1,23.2|113.3,23.4|" gives LatLng(23.2,
     * 113.1) and LatLng(23.4, 113.3). The site's marker sits on the first vertex and takes the
     * site name as its title. The overlays and the dialog are changed on the main thread.
     */
    inner class SiteLoadThread(private val sites: ArrayList<Site>?) : Thread() {
        override fun run() {
            // The whole body runs inside runOnUiThread, so this thread only hands work to the main
            // thread. Each site adds one dotted teal polyline and one translucent polygon to the
            // active site lists. Vehicle markers are removed before the site markers are added. A
            // point segment without a comma would throw on coordinate[1].
            super.run(); runOnUiThread { val siteList = ArrayList<PoiItem>(); walkRouteOverlay?.removeFromMap(); if (sites != null) { for (site in sites) { val points = site.points.split("|"); val polygonCoordinates = ArrayList<LatLng>(); val lineOptions = PolylineOptions(); val polygonOptions = PolygonOptions(); polygonCoordinates.clear(); for (point in points) { if ((point).length > 0) { val coordinate = point.split(","); val lat = coordinate[1].toDouble(); val lng = coordinate[0].toDouble(); polygonCoordinates.add(LatLng(lat, lng)) } }; lineOptions.width(10f).color(Color.argb(255, 50, 182, 171)).setDottedLine(true); lineOptions.addAll(polygonCoordinates); activeSitePolylines.add(aMap?.addPolyline(lineOptions)!!); polygonOptions.addAll(polygonCoordinates).strokeWidth(0f).strokeColor(Color.argb(0, 50, 182, 171)).fillColor(Color.argb(50, 50, 182, 171)); activeSitePolygons.add(aMap?.addPolygon(polygonOptions)!!); val firstPoint = points[0].split(","); val poiItem = PoiItem(site.id, LatLonPoint(firstPoint[1].toDouble(), firstPoint[0].toDouble()), site.name, ""); siteList.add(poiItem) } }; siteMarkers?.removeFromMap(); if (siteList.size > 0) { if (siteMarkers == null) { siteMarkers = SiteMarkerOverlay(2, aMap, siteList) } else { siteMarkers?.setPoiItems(siteList) }; siteMarkers?.removeFromMap(); vehicleMarkers?.removeFromMap(); siteMarkers?.addToMap() }; if (loadingDialog != null && loadingDialog!!.isShowing) { loadingDialog?.close() } }
        }
    }

    /**
     * Parking site outlines from SiteLoadThread. clearActiveSiteOverlays removes them from the map
     * before each reload and on tab or reservation changes.
     */
    var activeSitePolygons: ArrayList<Polygon> = ArrayList(); var activeSitePolylines: ArrayList<Polyline> = ArrayList()

    /**
     * Most gated entries check in the same order: logged in, then certified, then deposit paid.
     * Each failed check opens the matching screen and stops, so a user without a login never
     * reaches the certification check.
     */
    private fun setupClickListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START) }
        findViewById<RelativeLayout>(R.id.rl_wallet).setOnClickListener {
            if (App.userInfo == null) { startActivity<LoginActivity>(); return@setOnClickListener }
            if (App.userInfo != null && App.userInfo!!.certify == false) { startActivity<RealNameAuthActivity>(); return@setOnClickListener }
            startActivity<MyWalletActivity>()
        }
        // This row and tv_identity_status only redirect. When every check passes, a tap does
        // nothing.
        findViewById<LinearLayout>(R.id.ll_tipsOrStatus).setOnClickListener {
            if (App.userInfo == null) { startActivity<LoginActivity>(); return@setOnClickListener }
            if (App.userInfo != null && App.userInfo!!.certify == false) { startActivity<RealNameAuthActivity>(); return@setOnClickListener }
            if (LoginUtils.depositPaid == false) { startActivity<DepositRechargeActivity>(); return@setOnClickListener }
        }
        findViewById<TextView>(R.id.tv_identity_status).setOnClickListener {
            if (App.userInfo == null) { startActivity<LoginActivity>(); return@setOnClickListener }
            if (App.userInfo != null && App.userInfo!!.certify == false) { startActivity<RealNameAuthActivity>(); return@setOnClickListener }
            if (LoginUtils.depositPaid == false) { startActivity<DepositRechargeActivity>(); return@setOnClickListener }
        }
        findViewById<LinearLayout>(R.id.ll_userInfo).setOnClickListener {
            if (App.userInfo == null) { startActivity<LoginActivity>(); return@setOnClickListener }
            startActivity<UserInfoActivity>()
        }
        findViewById<RelativeLayout>(R.id.rl_trip).setOnClickListener {
            if (App.userInfo == null) { startActivity<LoginActivity>(); return@setOnClickListener }
            if (App.userInfo != null && App.userInfo!!.certify == false) { startActivity<RealNameAuthActivity>(); return@setOnClickListener }
            if (LoginUtils.depositPaid == false) { startActivity<DepositRechargeActivity>(); return@setOnClickListener }
            startActivity<TripActivity>()
        }
        findViewById<TextView>(R.id.tv_message).setOnClickListener {
            if (App.userInfo == null) { startActivity<LoginActivity>(); return@setOnClickListener }
            val url = ApiEndpoints.noticeUrl + AppStringUtils.getUrlSuffix(); startActivity<MwebViewActivity>("url" to url)
        }
        findViewById<TextView>(R.id.tv_join).setOnClickListener {
            if (App.userInfo == null) { startActivity<LoginActivity>(); return@setOnClickListener }
            startActivity<JoinActivity>()
        }
        findViewById<TextView>(R.id.tv_setting).setOnClickListener { startActivity<SettingActivity>() }
        // The 500 ms lock starts before the login and deposit checks, so redirect taps are
        // throttled too. On MIUI it needs high-accuracy location mode, elsewhere only location
        // turned on. A granted camera permission leads to checkUnpaidOrder.
        findViewById<ImageView>(R.id.img_scan_code).setOnClickListener {
            if (!scanEnabled) return@setOnClickListener
            scanEnabled = false; handler.sendEmptyMessageDelayed(0, 500)
            if (App.userInfo == null) { startActivity<LoginActivity>(); return@setOnClickListener }
            if (App.userInfo != null && !App.userInfo!!.certify) { startActivity<RealNameAuthActivity>(); return@setOnClickListener }
            if (!LoginUtils.depositPaid) { startActivity<DepositRechargeActivity>(); return@setOnClickListener }; Log.d("MainActivity", "1111system=" + RomUtils.getSystem().equals("sys_miui"))
            if (RomUtils.getSystem().equals("sys_miui")) { Log.d("MainActivity", "2222 mode=" + LocationSettingsUtils.isHighAccuracyMode(this)); if (!LocationSettingsUtils.isHighAccuracyMode(this)) { showGpsMiuiDialog() } else { requestCameraPermission() } } else { if (!LocationSettingsUtils.isLocationEnabled(this)) { showGpsDialog(); return@setOnClickListener }; requestCameraPermission() }
        }
        findViewById<TextView>(R.id.tv_invite_friends).setOnClickListener {
            if (App.userInfo == null) { startActivity<LoginActivity>(); return@setOnClickListener }
            startActivity<InviteFriendsActivity>()
        }
        // The route starts from startPoint, or from mapCenter when startPoint is null, and ends at
        // the tapped marker. It needs a known App.location. Returning true marks the click as
        // handled.
        aMap?.setOnMarkerClickListener { marker ->
            if (App.userInfo == null) { startActivity<LoginActivity>() } else {
                val lp = if (startPoint == null) { LatLonPoint(mapCenter!!.latitude, mapCenter!!.longitude) } else { LatLonPoint(startPoint!!.latitude, startPoint!!.longitude) }
                if (App.location != null) { val latitude = marker.options.position.latitude; val longitude = marker.options.position.longitude; val lpEnd = LatLonPoint(latitude, longitude); selectedPlaceName = marker.title; if (!isAppointVeh) { endPoint = lpEnd }; searchWalkRoute(lp, lpEnd) }
            }; true
        }
        // Recenters only after the same location-mode check as scanning. moveToMyLocation also
        // drops any route shown.
        findViewById<ImageView>(R.id.img_move_center).setOnClickListener {
            if (RomUtils.getSystem().equals("sys_miui")) { if (!LocationSettingsUtils.isHighAccuracyMode(this)) { showGpsMiuiDialog() } else { moveToMyLocation() } } else { if (!LocationSettingsUtils.isLocationEnabled(this)) { showGpsDialog(); return@setOnClickListener }; moveToMyLocation() }
        }
        // On the vehicle tab a tap clears the route only when no reservation is held. It then
        // animates back to startPoint at the current zoom, or 16 if the zoom is unknown, and
        // clears startPoint. On the parking tab it always drops the route and site selection.
        aMap?.setOnMapClickListener {
            if (findViewById<SegmentControlView>(R.id.segmentcontrolview).selectedIndex == 0) {
                if (routeShowing && !isAppointVeh) {
                    findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE; routeShowing = false; walkRouteOverlay?.removeFromMap(); findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
                    if (startPoint != null && aMap != null) { val pos = LatLng(startPoint!!.latitude, startPoint!!.longitude); val zoom = aMap?.cameraPosition?.zoom ?: 16f; aMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(pos, zoom, 0f, 0f)), 500, null) }; startPoint = null
                }
            } else { findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE; if (routeShowing && !isAppointVeh) { findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE }; routeShowing = false; walkRouteOverlay?.removeFromMap(); siteMarkers?.clearSelection() }
        }
        // The location check here only warns and does not stop the switch. On index 0 with a
        // reservation, only the reserved vehicle and its route from startPoint are drawn. Without
        // one, nearby vehicles reload. Index 1 clears vehicle markers and loads parking sites and
        // no-parking areas around mapCenter.
        findViewById<SegmentControlView>(R.id.segmentcontrolview).setOnSegmentChangedListener { index ->
            if (RomUtils.getSystem().equals("sys_miui")) { if (!LocationSettingsUtils.isHighAccuracyMode(this@MainActivity)) { showGpsMiuiDialog() } } else { if (!LocationSettingsUtils.isLocationEnabled(this@MainActivity)) { showGpsDialog() } }
            if (index == 0) {
                walkRouteOverlay?.removeFromMap(); if (isAppointVeh) { vehicleMarkers?.removeFromMap(); if (endPoint != null && selectedPlaceName.length > 0) { vehicleMarkers?.setPoiItems(arrayListOf(PoiItem(selectedPlaceName, endPoint, selectedPlaceName, ""))); vehicleMarkers?.addToMap() }; siteMarkers?.removeFromMap(); clearActiveSiteOverlays(); clearStationOverlays(); if (startPoint != null && endPoint != null) { searchWalkRoute(startPoint!!, endPoint!!) } else { Toast.makeText(this@MainActivity, "路线信息错误", Toast.LENGTH_SHORT).show() } } else {
                    findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE; loadNearbyVehicles()
                }
            } else if (index == 1) {
                vehicleMarkers?.removeFromMap(); siteMarkers?.removeFromMap(); if (!isAppointVeh) { findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE }; findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE; clearActiveSiteOverlays(); loadParkingArea()
                if (mapCenter != null) { drawStations(mapCenter!!.latitude, mapCenter!!.longitude) }; routeShowing = false
            }
        }
        // The button's label picks the action. "预约用车" reserves, and any other label cancels.
        // appointVehicle, loadReservedCar, cancelAppointment and the countdown keep the label in
        // step.
        findViewById<TextView>(R.id.tv_appoint_car).setOnClickListener { if (findViewById<TextView>(R.id.tv_appoint_car).text == "预约用车") { appointVehicle() } else { cancelAppointment() } }
        findViewById<TextView>(R.id.tv_search_for_bell).setOnClickListener { sendSeekCarCommand() }
        findViewById<RelativeLayout>(R.id.mainactivity_notif_bg).setOnClickListener { startActivity<RechargeActivity>() }
        findViewById<ImageView>(R.id.mainactivity_notifclose_img).setOnClickListener { findViewById<RelativeLayout>(R.id.mainactivity_notif_bg).visibility = View.GONE }
        // The chosen place comes back under request code 1011, and onActivityResult recenters on
        // it.
        findViewById<TextView>(R.id.tv_title).setOnClickListener { startActivityForResult(Intent(this, SearchActivity::class.java), 1011) }
    }

    /**
     * Sends the find-vehicle command for selectedPlaceName. A code-0 reply is only logged.
     */
    private fun sendSeekCarCommand() {
        ApiClient().findCar(this, selectedPlaceName, object : HttpCallback<HttpResult<Any>>(this@MainActivity, true) { override fun onSuccess(response: Response<HttpResult<Any>>?) { super.onSuccess(response); if (response != null) { val result = response.body(); if (result != null && result.code == 0) { LogUtil.log("寻车指令发送成功") } } } })
    }

    /**
     * For the scan request (101), an empty string from QrCodeParser means an invalid code. 1011
     * recenters on the returned point. 1012 and 1013 come from refreshUserPanel's redirects and
     * recenter on the last fix whatever the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The scan branch checks only that the extra is present, not resultCode. A parsed id goes
        // to handleScanResult, which needs a known App.location.
        super.onActivityResult(requestCode, resultCode, data); if (requestCode == MwebViewActivity.getScanRequestCode()) { val result = data?.getStringExtra("SCAN_RESULT"); if (result != null) { val formatResult = QrCodeParser.parseVehicleId(result); if (formatResult == "") { Toast.makeText(this@MainActivity, "二维码格式不正确", Toast.LENGTH_SHORT).show() } else { handleScanResult(formatResult) } } }
        // 1011 needs RESULT_OK and data and zooms to 16 on the chosen point. 1012 and 1013
        // recenter on App.aMapLocation only when a fix exists.
        if (resultCode == RESULT_OK && requestCode == 1011 && data != null) { val address = data.getParcelableExtra<LatLonPoint>("localPoint"); if (aMap != null) { val pos = LatLng(address!!.latitude, address.longitude); aMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(pos, 16f, 0f, 0f)), 500, null) } }; if (requestCode == 1012 || requestCode == 1013) { val loc = App.aMapLocation; if (loc != null) { if (aMap != null) { val pos = LatLng(loc.latitude, loc.longitude); aMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(pos, 16f, 0f, 0f)), 500, null) } } }
    }

    /**
     * The first call only records lastCenter. After that each finished move updates startPoint and
     * reverse-geocodes the new center, and a move over 200 m reloads the current tab and resets
     * the baseline. For example, moves of 150 m and then 100 m in the same direction: 150 does not
     * reload, and the second is measured as 250 from the old baseline, so it reloads.
     */
    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        mapCenter = cameraPosition?.target
        if (lastCenter == null || routeShowing) { lastCenter = cameraPosition?.target } else {
            // The start point follows the camera, so the next marker tap routes from where the
            // user is looking.
            startPoint = if (mapCenter != null) { LatLonPoint(mapCenter!!.latitude, mapCenter!!.longitude) } else { null }
            val distance = AMapUtils.calculateLineDistance(lastCenter, mapCenter); LogUtil.log("移动距离:" + distance)
            if (distance > 200f && findViewById<SegmentControlView>(R.id.segmentcontrolview).selectedIndex == 0) {
                // With a reservation, a long move redraws only the reserved vehicle and recomputes
                // its route from the new center, instead of loading nearby vehicles.
                lastCenter = cameraPosition?.target; if (!isAppointVeh) { loadNearbyVehicles() } else { vehicleMarkers?.removeFromMap(); if (endPoint != null && selectedPlaceName.length > 0) { vehicleMarkers?.setPoiItems(arrayListOf(PoiItem(selectedPlaceName, endPoint, selectedPlaceName, ""))); vehicleMarkers?.addToMap() }; if (startPoint != null && endPoint != null) { searchWalkRoute(startPoint!!, endPoint!!) } }
            }
            if (distance > 200f) { if (findViewById<SegmentControlView>(R.id.segmentcontrolview).selectedIndex == 1) { lastCenter = cameraPosition?.target; loadParkingArea(); if (mapCenter != null) { drawStations(mapCenter!!.latitude, mapCenter!!.longitude) } } }
            // One GeocodeSearch is created and reused. The reply comes to onRegeocodeSearched,
            // which decides whether service areas reload.
            if (geocodeSearch == null) { geocodeSearch = GeocodeSearch(applicationContext) }; geocodeSearch?.setOnGeocodeSearchListener(this); if (mapCenter != null) { val query = RegeocodeQuery(LatLonPoint(mapCenter!!.latitude, mapCenter!!.longitude), 0f, GeocodeSearch.AMAP); geocodeSearch?.getFromLocationAsyn(query) }
        }; LogUtil.log("当前地图的缩放级别为:" + aMap?.cameraPosition?.zoom)
        // Service areas appear only when zoomed out. At zoom 12.5 they show, and at 13 or more
        // they hide.
        if (aMap?.cameraPosition?.zoom!! < 13) { for (polygon in serviceAreaPolygons) { polygon.isVisible = true } } else { for (polygon in serviceAreaPolygons) { polygon.isVisible = false } }
    }

    override fun onCameraChange(p0: CameraPosition?) {}

    /**
     * Service areas reload when the adcode differs from the last one, so panning inside one area
     * does not reload them. If the address is null, the safe-call makes adcode the text "null",
     * which still counts as a change from "".
     */
    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) { val address = regeocodeResult?.regeocodeAddress; val adcode = address?.adCode.toString(); if (cityAdCode.length == 0 || cityAdCode != adcode) { if (mapCenter != null) { loadServiceAreas(mapCenter!!.latitude, mapCenter!!.longitude) }; cityAdCode = adcode } }
    }

    override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {}

    /**
     * A (0, 0) fix is overwritten with a fixed default point in both the location and
     * App.location. The camera goes there once at zoom 10, and the method returns before the
     * first-fix work, so vehicles load only after a real fix.
     */
    override fun onMyLocationChange(location: Location?) {
        if (location != null) {
            val zeroFix = location.latitude == 0.0 && location.longitude == 0.0
            if (zeroFix) { location.latitude = 39.904989; location.longitude = 116.405285; App.location = location } else { App.location = location }
            if (mapCenter == null) { mapCenter = LatLng(location.latitude, location.longitude) }
            if (zeroFix) { if (!defaultLocationApplied) { mapCenter = LatLng(39.904989, 116.405285); defaultLocationApplied = true; aMap?.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(39.904989, 116.405285), 10f, 0f, 0f)), 500, null) }; return }
            if (firstLocate) {
                startPoint = LatLonPoint(location.latitude, location.longitude); aMap?.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(location.latitude, location.longitude), 18f, 0f, 0f)), 500, null)
                // The first real fix hides service areas, because zoom 18 is below their range. It
                // loads app parameters only for a logged-in user, and then loads vehicles around
                // mapCenter.
                for (polygon in serviceAreaPolygons) { polygon.isVisible = false }; firstLocate = false; if (App.userInfo != null) { loadAppParams() }; loadNearbyVehicles()
            }
        }
    }

    /**
     * Records lpStart as startPoint and starts an asynchronous walking search in mode 0 on a new
     * RouteSearch each call. The result arrives in onWalkRouteSearched.
     */
    private fun searchWalkRoute(lpStart: LatLonPoint, lpEnd: LatLonPoint) {
        startPoint = lpStart; val routeSearch = RouteSearch(this); routeSearch.setRouteSearchListener(this); val fromAndTo = RouteSearch.FromAndTo(lpStart, lpEnd); val query = RouteSearch.WalkRouteQuery(fromAndTo, 0); routeSearch.calculateWalkRouteAsyn(query)
    }

    /**
     * On success the previous route overlay is replaced and zoomed to fit. routeShowing turns on,
     * which stops camera-driven reloads, the center pin hides and the info panel shows. Distance
     * and time are written only when no reservation is held.
     */
    override fun onWalkRouteSearched(result: WalkRouteResult?, i: Int) {
        // Only the first path is drawn, and the distance and time shown are that whole path's.
        // Any non-1000 code or empty path leaves the current route untouched.
        if (i != AMapException.CODE_AMAP_SUCCESS || result == null || result.paths == null || result.paths.size <= 0) { return }; walkRouteResult = result; val walkPath = walkRouteResult?.paths?.get(0) ?: return; val distance = walkPath.distance; val duration = walkPath.duration.toFloat(); if (!isAppointVeh) { showRouteInfo(distance, duration) }; walkRouteOverlay?.removeFromMap(); val overlay = WalkRouteOverlay(this, aMap, walkPath, walkRouteResult?.startPos, walkRouteResult?.targetPos); walkRouteOverlay = overlay; overlay.addToMap(); overlay.zoomToSpan(); routeShowing = true; findViewById<ImageView>(R.id.img_local_center).visibility = View.GONE; findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.VISIBLE
    }

    /**
     * Only warns. The button opens the system location settings, and the caller decides whether to
     * go on.
     */
    fun showGpsDialog() {
        val builder = AlertDialog.Builder(this); builder.setMessage("GPS定位没有打开无法定位到当前位置,请手动打开,否则无法用车")
        builder.setTitle("提醒"); builder.setNegativeButton("确定") { _, _ -> LocationSettingsUtils.openLocationSettings(this) }; builder.create().show()
    }

    /**
     * The MIUI variant, shown when high-accuracy mode is off rather than location being off.
     */
    fun showGpsMiuiDialog() { val builder = AlertDialog.Builder(this); builder.setMessage("当前GPS未打开,请到系统设置界面打开高精度定位模式"); builder.setTitle("提醒"); builder.setNegativeButton("确定") { _, _ -> LocationSettingsUtils.openLocationSettings(this) }; builder.create().show() }

    /**
     * Values are rounded up. For example, 123.4 m shows as 124米, and 61 s gives ceil(1.0167),
     * which shows as 2分钟. The vehicle tab also shows the reserve button and asks for the remaining
     * range. The parking tab hides both.
     */
    @SuppressLint("SetTextI18n")
    fun showRouteInfo(distance: Float, duration: Float) {
        val dis = Math.ceil(distance.toDouble()).toInt(); findViewById<TextView>(R.id.tv_distance).text = "${dis}米"; val time = Math.ceil(duration.toDouble() / 60).toInt(); findViewById<TextView>(R.id.tv_timer).text = "${time}分钟"; findViewById<LinearLayout>(R.id.ll_car_info).visibility = View.VISIBLE; findViewById<LinearLayout>(R.id.ll_booked).visibility = View.GONE; if (findViewById<SegmentControlView>(R.id.segmentcontrolview).selectedIndex == 0) { findViewById<TextView>(R.id.tv_appoint_car).visibility = View.VISIBLE; loadTravelMileage() } else { findViewById<LinearLayout>(R.id.ll_electric_quantity).visibility = View.GONE; findViewById<TextView>(R.id.tv_appoint_car).visibility = View.GONE }
    }

    /**
     * Removes every service area polygon and polyline from the map. The lists themselves are not
     * emptied here.
     */
    fun clearServiceAreaOverlays() { for (polygon in serviceAreaPolygons) { polygon.remove() }; for (polyline in serviceAreaPolylines) { polyline.remove() } }

    /**
     * Removes the no-parking overlays from the map. drawStations calls it before drawing fresh
     * ones.
     */
    fun clearStationOverlays() { for (polygon in stationPolygons) { polygon.remove() }; for (polyline in stationPolylines) { polyline.remove() } }

    /**
     * The adcode comes from App.adcode, then App.aMapLocation, else "". A successful response
     * stops the location updates started in initView. The later strokeWidth(0f) overrides
     * 5f, so the visible border is the dotted polyline only.
     */
    private fun loadServiceAreas(lat: Double, lng: Double) {
        // The three-way adcode fallback is the same as in loadWalletInfo and showActivityPopups.
        // Old service areas are removed before the new ones are drawn.
        var adcode: String = ""; if (App.adcode != null) { adcode = App.adcode!! } else if (App.aMapLocation != null) { adcode = App.aMapLocation!!.adCode }; ApiClient().getServiceArea(this, lat, lng, adcode, object : HttpCallback<HttpResult<List<ServiceArea>>>(this@MainActivity) {
            // stopLocation runs for any successful HTTP reply, even one whose code is not 0, so
            // the LocationHelper updates from initView end here.
            override fun onSuccess(response: Response<HttpResult<List<ServiceArea>>>?) { super.onSuccess(response); LocationHelper.stopLocation(); val result = response?.body(); if (result != null && result.code == 0 && result.data != null) { val serviceAreas = result.data; clearServiceAreaOverlays(); for (serviceArea in serviceAreas) { val points = serviceArea.points.split("|"); val polygonOptions = PolygonOptions(); val positions = ArrayList<LatLng>(); positions.clear(); for (point in points) { if ((point).length > 0) { val coordinate = point.split(","); val pointLat = coordinate[1].toDouble(); val pointLng = coordinate[0].toDouble(); positions.add(LatLng(pointLat, pointLng)) } }; polygonOptions.strokeWidth(5f).addAll(positions).strokeWidth(0f).strokeColor(Color.argb(0, 15, 180, 250)).fillColor(Color.argb(50, 146, 213, 243)); val polylineOptions = PolylineOptions().width(10f).color(Color.argb(255, 15, 180, 250)).setDottedLine(true).addAll(positions); serviceAreaPolygons.add(aMap?.addPolygon(polygonOptions)!!); serviceAreaPolylines.add(aMap?.addPolyline(polylineOptions)!!) } } }
        })
    }

    /**
     * Reserves the vehicle named by selectedPlaceName. On success the panel switches to the booked
     * state, and the countdown runs from expirytime minus the current time in ms. For example, an
     * expiry 900000 ms ahead counts down 15 minutes. Then the map shows only the reserved vehicle
     * at endPoint. On failure retmsg is shown in a toast.
     */
    private fun appointVehicle() {
        ApiClient().appointVeh(this, selectedPlaceName, object : HttpCallback<HttpResult<AppointVeh>>(this@MainActivity, true) {
            // When the countdown ends, the reservation ends locally too: the current tab reloads,
            // the route and panel go away, and the label returns to "预约用车".
            override fun onSuccess(response: Response<HttpResult<AppointVeh>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0 && result.data != null) { val appointVeh = result.data; Toast.makeText(this@MainActivity, "预约成功", Toast.LENGTH_SHORT).show(); isAppointVeh = true; findViewById<TextView>(R.id.tv_car_num).text = selectedPlaceName; findViewById<LinearLayout>(R.id.ll_booked).visibility = View.VISIBLE; findViewById<LinearLayout>(R.id.ll_car_info).visibility = View.GONE; LogUtil.log("结束时间" + appointVeh.expirytime); LogUtil.log("当前时间" + System.currentTimeMillis()); findViewById<TextView>(R.id.tv_search_for_bell).visibility = View.VISIBLE; findViewById<CountDownView>(R.id.tv_retention_time).setCountdownTime(appointVeh.expirytime - System.currentTimeMillis()); findViewById<CountDownView>(R.id.tv_retention_time).start(); findViewById<CountDownView>(R.id.tv_retention_time).setOnTimeCompleteListener(object : CountDownView.OnTimeCompleteListener { override fun onTimeComplete() { if (findViewById<SegmentControlView>(R.id.segmentcontrolview).selectedIndex == 0) { loadNearbyVehicles() } else { if (mapCenter != null) { drawStations(mapCenter!!.latitude, mapCenter!!.longitude) } }; findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE; routeShowing = false; isAppointVeh = false; walkRouteOverlay?.removeFromMap(); findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE; findViewById<TextView>(R.id.tv_appoint_car).text = "预约用车" } }); findViewById<TextView>(R.id.tv_appoint_car).text = "取消预约"; vehicleMarkers?.removeFromMap(); vehicleMarkers?.setPoiItems(arrayListOf(PoiItem(selectedPlaceName, endPoint, selectedPlaceName, ""))); vehicleMarkers?.addToMap(); vehicleMarkers?.zoomToSpan(); return }; val retmsg = response?.body()?.retmsg; if (retmsg != null) { Toast.makeText(this@MainActivity, retmsg, Toast.LENGTH_SHORT).show() } }
        })
    }

    /**
     * Brings the reservation state back in line with the server. Null data clears every
     * reservation view and reloads vehicles on tab 0. A reservation with a vid rebuilds the same
     * booked state as appointVehicle, sets endPoint and routes from mapCenter. A null vid returns
     * with nothing changed, and a failed request loads nearby vehicles.
     */
    private fun loadReservedCar() {
        ApiClient().getReservedCar(this@MainActivity, object : HttpCallback<HttpResult<ReservedCar>>(this@MainActivity, true) {
            override fun onSuccess(response: Response<HttpResult<ReservedCar>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0) { val myOrderCar = result.data; Log.d("test111", "reservedCar=" + myOrderCar); if (myOrderCar == null) { findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE; findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE; findViewById<TextView>(R.id.tv_search_for_bell).visibility = View.GONE; isAppointVeh = false; findViewById<TextView>(R.id.tv_appoint_car).text = "预约用车"; walkRouteOverlay?.removeFromMap(); findViewById<CountDownView>(R.id.tv_retention_time).stop(); if (findViewById<SegmentControlView>(R.id.segmentcontrolview).selectedIndex == 0) { loadNearbyVehicles() } } else { Log.d("test111", "reservedCar.vid=" + myOrderCar.vid); val vid = myOrderCar.vid ?: return; Log.d("test111", "isAppointVeh=" + isAppointVeh); isAppointVeh = true; findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.VISIBLE; findViewById<TextView>(R.id.tv_search_for_bell).visibility = View.VISIBLE; findViewById<LinearLayout>(R.id.ll_booked).visibility = View.VISIBLE; selectedPlaceName = vid; findViewById<TextView>(R.id.tv_car_num).text = vid; findViewById<LinearLayout>(R.id.ll_car_info).visibility = View.GONE; findViewById<TextView>(R.id.tv_appoint_car).text = "取消预约"; LogUtil.log("结束时间" + myOrderCar.expirytime); LogUtil.log("当前时间" + System.currentTimeMillis()); findViewById<CountDownView>(R.id.tv_retention_time).setCountdownTime(myOrderCar.expirytime - System.currentTimeMillis()); findViewById<CountDownView>(R.id.tv_retention_time).start(); findViewById<CountDownView>(R.id.tv_retention_time).setOnTimeCompleteListener(object : CountDownView.OnTimeCompleteListener { override fun onTimeComplete() { if (findViewById<SegmentControlView>(R.id.segmentcontrolview).selectedIndex == 0) { loadNearbyVehicles() } else { if (mapCenter != null) { drawStations(mapCenter!!.latitude, mapCenter!!.longitude) } }; findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE; routeShowing = false; isAppointVeh = false; walkRouteOverlay?.removeFromMap(); findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE; findViewById<TextView>(R.id.tv_appoint_car).text = "预约用车" } }); endPoint = LatLonPoint(myOrderCar.lat, myOrderCar.lng); val veList = arrayListOf(PoiItem(vid, endPoint, vid, "")); vehicleMarkers?.removeFromMap(); siteMarkers?.removeFromMap(); if (vehicleMarkers == null) { vehicleMarkers = VehicleMarkerOverlay(aMap, veList) } else { vehicleMarkers?.setPoiItems(veList) }; vehicleMarkers?.addToMap(); vehicleMarkers?.zoomToSpan(); if (mapCenter != null) { searchWalkRoute(LatLonPoint(mapCenter!!.latitude, mapCenter!!.longitude), endPoint!!) }; clearActiveSiteOverlays() } } }
            override fun onError(response: Response<HttpResult<ReservedCar>>?) { super.onError(response); loadNearbyVehicles() }
        })
    }

    /**
     * Cancels the reservation for selectedPlaceName. On success it clears the reservation views,
     * markers, countdown and overlays, then reloads the current tab.
     */
    private fun cancelAppointment() {
        ApiClient().cancelAppointVeh(this@MainActivity, selectedPlaceName, object : HttpCallback<HttpResult<String>>(this@MainActivity, true) {
            override fun onSuccess(response: Response<HttpResult<String>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0) { findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE; findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE; findViewById<TextView>(R.id.tv_search_for_bell).visibility = View.GONE; findViewById<TextView>(R.id.tv_appoint_car).text = "预约用车"; isAppointVeh = false; vehicleMarkers?.removeFromMap(); siteMarkers?.removeFromMap(); findViewById<CountDownView>(R.id.tv_retention_time).stop(); walkRouteOverlay?.removeFromMap(); clearActiveSiteOverlays(); clearStationOverlays(); if (findViewById<SegmentControlView>(R.id.segmentcontrolview).selectedIndex == 0) { loadNearbyVehicles() } else { if (mapCenter != null) { drawStations(mapCenter!!.latitude, mapCenter!!.longitude) } } } }
        })
    }

    /**
     * The range is rounded up, so 12.1 shows as 13公里. The row appears only after a code-0 reply
     * with data.
     */
    private fun loadTravelMileage() {
        ApiClient().getTravelMile(this, selectedPlaceName, "", object : HttpCallback<HttpResult<TravelMile>>(this@MainActivity) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: Response<HttpResult<TravelMile>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0 && result.data != null) { val mile = result.data; val toMileInt = Math.ceil(mile.mile.toDouble()).toInt(); findViewById<TextView>(R.id.tv_can_travel_mile).text = "${toMileInt}公里"; findViewById<LinearLayout>(R.id.ll_electric_quantity).visibility = View.VISIBLE } }
        })
    }

    /**
     * A paystatus of 0 shows the "processing" dialog and asks pollHandler to call again in 5 s.
     * pollHandler polls on messages 1 to 5 and closes the dialog on the 6th, so a pending order is
     * re-polled at most five more times, about 25 s. An order already paid closes the dialog, as
     * does code -1. Code -2 posts OrderErrorEvent and clears App.userInfo. It does so only while
     * a user is set, so the event fires once per logout.
     */
    private fun pollRidingOrder() {
        // onError reschedules as well, so failed requests also count toward pollHandler's limit of
        // six.
        ApiClient().getRidingOrder("getOrder", object : HttpCallback<HttpResult<GetRidingOrderBean>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<GetRidingOrderBean>>?) { val result = response?.body() ?: return; if (result.code == 0) { val order = result.data ?: return; if (order.paystatus == 0) { if (orderProgressDialog == null) { orderProgressDialog = LoadingDialog.Builder().setMessage("订单处理中...").setCancelable(false).create(this@MainActivity) }; if (!orderProgressDialog!!.isShowing) { orderProgressDialog?.show() }; pollHandler.sendEmptyMessageDelayed(0, 5000); return }; orderProgressDialog?.close() } else if (result.code == -2) { if (App.userInfo != null) { EventBus.getDefault().post(OrderErrorEvent(result.retmsg)); App.userInfo = null } } else if (result.code == -1 && orderProgressDialog != null) { if (orderProgressDialog!!.isShowing) { orderProgressDialog?.close() } } }
            override fun onError(response: Response<HttpResult<GetRidingOrderBean>>?) { super.onError(response); pollHandler.sendEmptyMessageDelayed(0, 5000) }
        })
    }

    /**
     * Runs after the camera permission is granted. An unpaid order is first tried with balance
     * payment, type 3. payOrder opens the pay dialog if that returns code 1. Code -1 loads the
     * wallet, and a paid order does nothing.
     */
    private fun checkUnpaidOrder() {
        ApiClient().getRidingOrder("getOrder", object : HttpCallback<HttpResult<GetRidingOrderBean>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<GetRidingOrderBean>>?) { val result = response?.body() ?: return; if (result.code == 0) { val order = result.data ?: return; if (order.paystatus == 0) { payOrder(3, order) } } else if (result.code == -2) { if (App.userInfo != null) { EventBus.getDefault().post(OrderErrorEvent(result.retmsg)); App.userInfo = null } } else if (result.code == -1) { loadWalletInfo() } }
        })
    }

    /**
     * The wallet reply is handled by WalletCallback, which gets this activity twice: as context
     * and as owner.
     */
    private fun loadWalletInfo() {
        var adcode: String = ""; if (App.adcode != null) { adcode = App.adcode!! } else if (App.aMapLocation != null) { adcode = App.aMapLocation!!.adCode }; ApiClient().getWallet("mywallet", adcode, WalletCallback(this, this))
    }

    /**
     * Adds through decimal strings, so 0.1 + 0.2 gives 0.3 instead of 0.30000000000000004.
     */
    fun addPrecisely(v1: Double, v2: Double): Double { return BigDecimal(v1.toString()).add(BigDecimal(v2.toString())).toDouble() }

    /**
     * Builds a new dialog only when none is showing, then shows it only if it is not already
     * showing and the activity is not destroyed.
     */
    @SuppressLint("SetTextI18n")
    fun showOrderPayDialog(orderInfo: GetRidingOrderBean) {
        if (orderPayDialog == null || !orderPayDialog!!.isShowing) {
            val builder = CustomDialog.Builder()
            val view = View.inflate(this, R.layout.dialog_order_pay, null)
            // Taps within 3 s of the last accepted one only show a "do not tap repeatedly" toast.
            view.findViewById<Button>(R.id.btn_recharge).setOnClickListener(object : ThrottledClickListener(3000) {
                override fun onRapidClick() { Toast.makeText(this@MainActivity, "请勿频繁点击", Toast.LENGTH_SHORT).show() }
                override fun onValidClick() {
                    val point = view.findViewById<SelectPayTypeEnd>(R.id.select_pay_type_end).point
                    // Orders with paytype 15 are not paid here. The toast tells the user to pay by
                    // hand in the WeChat Pay Score screen.
                    if (orderInfo.paytype == 15) { Toast.makeText(this@MainActivity, "微信支付分支付遇到了问题,请到微信客户端的微信支付分界面手动支付.", Toast.LENGTH_LONG).show(); return }
                    // point 1 is WeChat, 2 is Alipay and 3 is balance. WeChat is refused with an
                    // install prompt when msgApi.isWXAppInstalled() is false.
                    if (point == 1) {
                        if (!msgApi.isWXAppInstalled()) { Toast.makeText(this@MainActivity, "请先安装微信后再支付", Toast.LENGTH_SHORT).show(); return }; payOrder(point, orderInfo)
                    } else if (point == 2) payByAlipay(point) else if (point == 3) payOrder(point, orderInfo)
                }
            })
            view.findViewById<TextView>(R.id.dialog_orderpay_tv_amount).text = orderInfo.costprice.toString() + "元"
            view.findViewById<TextView>(R.id.dialog_orderpay_dispatchingfee_tv).text = orderInfo.trafficfare.toString() + "元"
            view.findViewById<TextView>(R.id.dialog_orderpay_coupon_amount_tv).text = "-" + orderInfo.couponamount + "元"
            // Maps the coupon type to its label. Unknown types show "无优惠", the same as 0.
            val coupontype = when (orderInfo.coupontype) { 0 -> "无优惠"; 1 -> "骑行卡"; 4 -> "优惠时段打折"; 5 -> "封顶值"; 6 -> "优惠券"; else -> "无优惠" }
            view.findViewById<TextView>(R.id.dialog_orderpay_coupontype_tv).text = coupontype
            // The total is shown as the server sent it, after "合计". The other amount fields also
            // take their values straight from orderInfo.
            view.findViewById<TextView>(R.id.dialog_orderpay_totalamount_tv).text = "合计" + orderInfo.amount
            // Opens the trip detail built from this order's fields under "key_orderinfo".
            view.findViewById<TextView>(R.id.tv_order_info).setOnClickListener { val bean = MyTripBean(orderInfo.orderid, orderInfo.stime, orderInfo.etime, orderInfo.ridingtime, orderInfo.orderid, orderInfo.vid, orderInfo.amount, orderInfo.mile, orderInfo.paystatus); startActivity<TripDetailActivity>("key_orderinfo" to bean) }
            // The dialog cannot be cancelled, so only the close icon, a payment or OrderPaidEvent
            // dismisses it.
            builder.setContentView(view); builder.setCancelable(false); orderPayDialog = builder.create(this@MainActivity); view.findViewById<ImageView>(R.id.tv_close).setOnClickListener { orderPayDialog?.dismiss() }; view.findViewById<TextView>(R.id.tv_doubt).setOnClickListener { startActivity<ChargeStandardActivity>() }
        }; if (orderPayDialog != null && !orderPayDialog!!.isShowing && !isDestroyed) { orderPayDialog?.show() }
    }

    // Ignores clicks that come within the interval of the last accepted one
    abstract class ThrottledClickListener(time: Long) : View.OnClickListener {
        /**
         * lastClickTime starts at 0, so the first click is always accepted.
         */
        private var lastClickTime = 0L; private val intervalMillis = time
        /**
         * Rapid clicks do not move lastClickTime, so the window counts from the last accepted
         * click. With 3000 ms, clicks at t, t+2000 and t+3500 give valid, rapid, valid.
         */
        override fun onClick(v: View?) { val currentTime = System.currentTimeMillis(); if (currentTime - lastClickTime > intervalMillis) { onValidClick(); lastClickTime = currentTime } else { onRapidClick() } }
        abstract fun onValidClick(); abstract fun onRapidClick()
    }

    /**
     * Code 1 shows retmsg, and for a balance payment it opens the pay dialog so another method can
     * be chosen. Code 0 with type 1 fills a PayReq from the returned fields, with the fixed
     * package "Sign=WXPay", and hands it to WeChat. Code 0 with type 3 confirms the balance
     * payment and dismisses the dialog.
     */
    private fun payOrder(type: Int, orderInfo: GetRidingOrderBean) {
        ApiClient().payOrder("getOrder", type, object : HttpCallback<HttpResult<WxPayResultNew>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<WxPayResultNew>>?) {
                super.onSuccess(response); val result = response?.body(); if (result != null) {
                    if (result.code == 1) { result.retmsg?.let { Toast.makeText(this@MainActivity, it, Toast.LENGTH_SHORT).show() }; if (type == 3) showOrderPayDialog(orderInfo) } else if (result.code == 0) { val orderPayResult = result.data; if (type != 2) { if (type == 1) { val data = orderPayResult.data; val request = PayReq(); request.appId = data.appid; request.partnerId = data.partnerid; request.prepayId = data.prepayid; request.packageValue = "Sign=WXPay"; request.nonceStr = data.noncestr; request.timeStamp = data.timestamp; request.sign = data.sign; msgApi.sendReq(request) } else if (type == 3) { Toast.makeText(this@MainActivity, "余额支付成功", Toast.LENGTH_SHORT).show(); if (orderPayDialog != null && !isDestroyed) { orderPayDialog?.dismiss() } } } }
                }
            }
        })
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * goes to payHandler for the main-thread outcome.
     */
    private fun payByAlipay(type: Int) {
        ApiClient().payOrder("getOrder", type, object : HttpCallback<HttpResult<AliPayResult>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<AliPayResult>>?) {
                super.onSuccess(response); val result = response?.body(); if (result != null) {
                    if (result.code == 0) {
                        val alipayResult = result.data; if (type == 2) { val payRunnable = Runnable { val alipay = PayTask(this@MainActivity); val payResult = alipay.payV2(alipayResult.data, true); val msg = Message(); msg.what = payMessageWhat; msg.obj = payResult; payHandler.sendMessage(msg) }; val payThread = Thread(payRunnable); payThread.start() }
                    }
                }
            }
        })
    }

    /**
     * Both this handler and onOrderPaidEvent receive every OrderPaidEvent. This one only closes
     * the pay dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: OrderPaidEvent) { if (orderPayDialog != null) { orderPayDialog?.dismiss() } }

    /**
     * The loading dialog shows first. VehicleLoadThread closes it after a good reply, and this
     * method closes it when mapCenter is null, on a bad reply or on an error.
     */
    private fun loadNearbyVehicles() {
        if (loadingDialog == null) { loadingDialog = LoadingDialog.Builder().setMessage("加载中").setCancelable(false).create(this) }; if (!loadingDialog!!.isShowing) { loadingDialog?.show() }; if (mapCenter == null) { Toast.makeText(this, "获取设备定位信息失败,无法获取附近车辆", Toast.LENGTH_SHORT).show(); loadingDialog?.close(); return }; ApiClient().getNearbyVeh(this, mapCenter?.latitude, mapCenter?.longitude, object : HttpCallback<HttpResult<VehList>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<VehList>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0 && result.data != null) { VehicleLoadThread(result.data).start() } else { loadingDialog?.close() } }
            override fun onError(response: Response<HttpResult<VehList>>?) { super.onError(response); loadingDialog?.close() }
        })
    }

    /**
     * Removes the parking site overlays from the map. Callers use it before new sites are drawn
     * and whenever the vehicle layer takes over.
     */
    fun clearActiveSiteOverlays() { for (polygon in activeSitePolygons) { polygon.remove() }; for (polyline in activeSitePolylines) { polyline.remove() } }

    /**
     * Asks for nearby vehicles only to get a keyword for querySites: the first vehicle's vid, or
     * "" when the list is empty. A failed or non-zero reply loads no sites.
     */
    private fun loadParkingArea() {
        if (mapCenter == null) { Toast.makeText(this, "获取设备定位信息失败,无法获取停车区域", Toast.LENGTH_SHORT).show(); return }; ApiClient().getNearbyVeh(this@MainActivity, mapCenter!!.latitude, mapCenter!!.longitude, object : HttpCallback<HttpResult<VehList>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<VehList>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0 && result.data != null) { val vehicles = result.data; val vid = if (vehicles.veh.size > 0) vehicles.veh[0].vid else ""; querySites(vid) } }
            override fun onFinish() { super.onFinish() }
        })
    }

    /**
     * The map center goes through CoordinateConverter.toGps before being sent, while the vehicle
     * query sends map coordinates as they are. A reply without usable data clears the route and
     * site markers and closes the dialog. A good reply hands the sites to SiteLoadThread, which
     * closes it.
     */
    private fun querySites(keyword: String) {
        if (loadingDialog == null) { loadingDialog = LoadingDialog.Builder().setMessage("加载中").setCancelable(false).create(this) }; if (!loadingDialog!!.isShowing) { loadingDialog?.show() }; if (mapCenter == null) { Toast.makeText(this, "获取设备定位信息失败,无法获取停车区域", Toast.LENGTH_SHORT).show(); loadingDialog?.close(); return }; var location = CoordinateConverter.toGps(mapCenter!!.latitude, mapCenter!!.longitude); ApiClient().getParkingSites(this@MainActivity, location.latitude, location.longitude, keyword, object : HttpCallback<HttpResult<ArrayList<Site>>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<ArrayList<Site>>>?) { super.onSuccess(response); clearActiveSiteOverlays(); val result = response?.body(); if (result != null && result.code == 0 && result.data != null) { var sites = result.data; SiteLoadThread(sites).start(); return }; walkRouteOverlay?.removeFromMap(); siteMarkers?.removeFromMap(); loadingDialog?.close() }
            override fun onError(response: Response<HttpResult<ArrayList<Site>>>?) { super.onError(response); loadingDialog?.close() }
        })
    }

    /**
     * Old areas are cleared for every successful HTTP reply, even a non-zero code. New ones are
     * drawn as dotted red lines with a translucent red fill.
     */
    private fun drawStations(lat: Double, lng: Double) {
        ApiClient().getNoParkingArea(this@MainActivity, "", lat, lng, object : HttpCallback<HttpResult<List<Site>>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<List<Site>>>?) {
                super.onSuccess(response); clearStationOverlays(); val result = response?.body(); if (result != null && result.code == 0 && result.data != null) {
                    var areas = result.data
                    for (area in areas) {
                        val points = area.points.split("|"); val polygonOptions = PolygonOptions(); val lineOptions = PolylineOptions(); val polygonCoordinates = ArrayList<LatLng>(); for (point in points) { if ((point).length > 0) { val coordinate = point.split(","); val pointLat = coordinate[1].toDouble(); val pointLng = coordinate[0].toDouble(); polygonCoordinates.add(LatLng(pointLat, pointLng)) } }; lineOptions.width(10f).color(Color.argb(255, 224, 27, 27)).setDottedLine(true); lineOptions.addAll(polygonCoordinates); stationPolylines.add(aMap?.addPolyline(lineOptions)!!); polygonOptions.addAll(polygonCoordinates).strokeWidth(0f).strokeColor(Color.argb(0, 224, 27, 27)).fillColor(Color.argb(50, 224, 27, 27)); stationPolygons.add(aMap?.addPolygon(polygonOptions)!!)
                    }
                }
            }
        })
    }

    /**
     * Stores the parameters in App.appParam only on code 0. Any other reply leaves the old value.
     */
    private fun loadAppParams() {
        ApiClient().getAppParam(this, "", "", object : HttpCallback<HttpResult<AppParam>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<AppParam>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0) { App.appParam = result.data } }
        })
    }

    /**
     * A granted CAMERA permission goes on to checkUnpaidOrder. A denial only shows a toast.
     */
    private fun requestCameraPermission() {
        AndPermission.with(this).runtime().permission("android.permission.CAMERA").onGranted(Action<List<String>> { checkUnpaidOrder() }).onDenied(Action<List<String>> { Toast.makeText(this@MainActivity, "获取拍照和闪光灯权限失败", Toast.LENGTH_SHORT).show() }).start()
    }

    /**
     * A grant does nothing here, because location starts on its own through LocationHelper and the
     * map's location layer.
     */
    private fun requestLocationPermission() {
        AndPermission.with(this).runtime().permission("android.permission.ACCESS_FINE_LOCATION").onGranted(Action<List<String>> { }).onDenied(Action<List<String>> { Toast.makeText(this@MainActivity, "获取定位权限失败", Toast.LENGTH_SHORT).show() }).start()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean { menuInflater.inflate(R.menu.activity_main_drawer, menu); return true }

    /**
     * Only the menu_activity item opens a page, the promotion URL. Every item, handled or not,
     * returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.menu_activity) { val url = ApiEndpoints.promotionUrl + AppStringUtils.getUrlSuffix(); startActivity<MwebViewActivity>("url" to url) }; return true
    }

    override fun onSaveInstanceState(outState: Bundle) { super.onSaveInstanceState(outState); mapView?.onSaveInstanceState(outState) }

    /**
     * The location style refreshes every 2000 ms and hides the accuracy circle by making its
     * stroke and fill transparent. Each fix reaches onMyLocationChange, and finished camera moves
     * reach onCameraChangeFinish. Built-in zoom and location buttons are turned off in favour of
     * the screen's own controls.
     */
    private fun initMapSettings() {
        findViewById<TextView>(R.id.tv_title).compoundDrawablePadding = 8; if (aMap == null) { aMap = mapView?.map }; val myLocationStyle = MyLocationStyle(); myLocationStyle.interval(2000); myLocationStyle.myLocationType(5); myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked)); myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0)); myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0)); myLocationStyle.strokeWidth(0.0f); myLocationStyle.showMyLocation(true); aMap?.setMyLocationStyle(myLocationStyle); aMap?.setOnMyLocationChangeListener(this); aMap?.setOnCameraChangeListener(this); aMap?.isMyLocationEnabled = true
        val settings: UiSettings? = aMap?.uiSettings; settings?.setLogoBottomMargin(-150); settings?.setGestureScaleByMapCenter(true); settings?.setZoomInByScreenCenter(true); settings?.setZoomControlsEnabled(false); settings?.setMyLocationButtonEnabled(false)
    }

    /**
     * Copies the server fields onto the current App.userInfo. If App.userInfo is null the reply is
     * dropped and the user stays logged out. onFinish refreshes the panel whether or not the
     * request worked.
     */
    private fun refreshUserInfo() {
        ApiClient().getUserInfo(this, object : HttpCallback<HttpResult<UserInfo>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<UserInfo>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0 && result.data != null) { val userInfo = result.data; val current = App.userInfo; val user: UserInfo? = if (current != null) { current.copy(uid = userInfo.uid, account = userInfo.account, deposit = userInfo.deposit, certify = userInfo.certify, amount = userInfo.amount, totalmile = userInfo.totalmile, hasridingcard = userInfo.hasridingcard, zhimacreditstate = userInfo.zhimacreditstate, wxpayscorestate = userInfo.wxpayscorestate) } else null; App.userInfo = user } }; override fun onFinish() { super.onFinish(); refreshUserPanel() }
        })
    }

    /**
     * The info panel hides even when no fix is known. The camera moves to zoom 16 only when
     * App.location exists.
     */
    private fun moveToMyLocation() {
        val loc = App.location; if (loc != null) { findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE; routeShowing = false; walkRouteOverlay?.removeFromMap(); aMap?.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(loc.latitude, loc.longitude), 16f, 0f, 0f)), 500, null) }; findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
    }

    /**
     * A logged-in return reloads parameters, user info, the current ride, the reservation and,
     * once after needRefreshOrder is set, the payment poll. It then warns if location is off. The
     * logged-out path only resets the panel.
     */
    override fun onResume() {
        super.onResume(); mapView?.onResume(); if (App.userInfo == null) { refreshUserPanel() } else {
            loadAppParams(); refreshUserInfo(); loadCurrentRidingOrder(); loadReservedCar(); if (LoginUtils.needRefreshOrder) { LoginUtils.needRefreshOrder = false; pollRidingOrder() }; if (RomUtils.getSystem().equals("sys_miui")) { if (!LocationSettingsUtils.isHighAccuracyMode(this)) { showGpsMiuiDialog() } } else if (!LocationSettingsUtils.isLocationEnabled(this)) { showGpsDialog(); return }
        }
    }

    /**
     * The todayIfShow check reduces to "stored value differs from today's date". An empty value or
     * an older date shows every image, and today's date shows none. Ticking the box stores today's
     * date, and unticking clears it.
     */
    private fun showActivityPopups() {
        if (activityPopupShown) { return }; activityPopupShown = true; var adcode: String = ""; if (App.adcode != null) { adcode = App.adcode!! } else if (App.aMapLocation != null) { adcode = App.aMapLocation!!.adCode }; ApiClient().getActivityDisplay(this, adcode, object : HttpCallback<HttpResult<List<ActivityDisplayBean>>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<List<ActivityDisplayBean>>>?) { super.onSuccess(response); if (response != null) { val body = response.body(); if (body != null && body.code == 0) {
                val result = body.data ?: return; if (isTopActivity(this@MainActivity)) {
                    val urls = ArrayList<String>(); for (activityDisplayBean in result) { val current = TimeUtil.format(System.currentTimeMillis(), TimeUtil.DATE_PATTERN); val flag = SpUtils.get(this@MainActivity, "todayIfShow", "") as String; if (!flag.equals(current) && !flag.equals("") || flag.equals("")) { urls.add(ApiEndpoints.resourceBaseUrl + "FileResources/GetImage?imageID=" + activityDisplayBean.image_id) } }; if (urls.size != 0) { val dialog = ActivityPopupDialog(this@MainActivity); dialog.setImageUrls(urls); dialog.setOnCheckedListener(object : ActivityPopupDialog.OnCheckedListener { override fun onChecked(checked: Boolean) { val date = TimeUtil.format(System.currentTimeMillis(), TimeUtil.DATE_PATTERN); if (checked) { SpUtils.put(this@MainActivity, "todayIfShow", date) } else { SpUtils.put(this@MainActivity, "todayIfShow", "") } } }); dialog.setOnItemClickListener(object : ActivityPopupDialog.OnItemClickListener {
                        // An image tap acts by activitytype. 1 and 3 open recharge, 5 opens the
                        // riding-card purchase, and 6 claims a coupon for that activity id. Any
                        // other type does nothing and leaves the dialog open.
                        override fun onItemClick(position: Int) { val activitytype = result[position].activitytype; Log.d("test111", "activitytype=$activitytype"); when (activitytype) { 1, 3 -> { startActivity<RechargeActivity>(); dialog.dismiss() }; 5 -> { startActivity<RidingCardBuyActivity>(); dialog.dismiss() }; 6 -> { claimCoupon(result[position].id); dialog.dismiss() } } }
                    }); dialog.show() }
                }
            } } }
        })
    }

    /**
     * Without a known App.location the scan result is dropped. Otherwise RideOrderCallback handles
     * the scanCode reply together with the scanned id.
     */
    private fun handleScanResult(result: String) {
        val loc = App.location; if (loc != null) { ApiClient().scanCode(this@MainActivity, loc.latitude, loc.longitude, result, RideOrderCallback(this, true, this, result)) }
    }

    /**
     * A code-0 reply shows a success toast and opens the coupon list.
     */
    private fun claimCoupon(activityid: String) {
        ApiClient().receiveCoupon("RadingOrder", activityid, object : HttpCallback<HttpResult<Boolean>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<Boolean>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0) { Toast.makeText(this@MainActivity, "优惠券领取成功", Toast.LENGTH_SHORT).show(); startActivity<MyCouponActivity>() } }
        })
    }

    /**
     * Looks only at the top of the first running task and matches by substring of localClassName.
     * No task info gives false.
     */
    internal fun isTopActivity(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager; val tasks = manager.getRunningTasks(1); var topActivity: String? = null; if (tasks != null) { topActivity = tasks[0].topActivity.toString() }
        if (topActivity != null) { return topActivity.contains(localClassName) }; return false
    }

    /**
     * Order status 1, 4 or 5 opens RidingInActivity, and any other status returns with nothing
     * more done. No order, or a failed code, loads the banner, takes one location fix for the
     * popups and stops location.
     */
    private fun loadCurrentRidingOrder() {
        ApiClient().getCurrentOrder("RadingOrder", object : HttpCallback<HttpResult<RidingOrder>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<RidingOrder>>?) { super.onSuccess(response); val result = response?.body(); if (result != null && result.code == 0 && result.data != null) { val ridingOrder = result.data; if (ridingOrder.orderstatus != 1 && ridingOrder.orderstatus != 4 && ridingOrder.orderstatus != 5) { return }; startActivity<RidingInActivity>("ridingOrder" to ridingOrder); return }; loadAdvertisement(); LocationHelper.startLocation(this@MainActivity) { showActivityPopups(); LocationHelper.stopLocation() } }
        })
    }

    /**
     * The banner shows only when its image URL is not empty and its activitytype is 1. The image
     * loads only while the activity is not destroyed.
     */
    private fun loadAdvertisement() {
        if (advertisementShown) { return }; advertisementShown = true; ApiClient().getAdvertisingList("AdvertisingList", object : HttpCallback<HttpResult<ADListBean>>(this@MainActivity) {
            override fun onSuccess(response: Response<HttpResult<ADListBean>>?) { super.onSuccess(response); if (response != null) { val result = response.body(); if (result != null && result.code == 0 && result.data != null) { val imgUrl = response.body()?.data?.activitypicurl; if (imgUrl != null) { if (!imgUrl.equals("")) { if (response.body()?.data?.activitytype == 1) { findViewById<RelativeLayout>(R.id.mainactivity_notif_bg).visibility = View.VISIBLE; if (!isDestroyed) { Glide.with(this@MainActivity).load(imgUrl).into(findViewById<ImageView>(R.id.mainactivity_notif_img)) } } } } } } }
            override fun onError(response: Response<HttpResult<ADListBean>>?) { super.onError(response) }
        })
    }

    /**
     * The status follows a priority order: not certified first, then no deposit, then nothing to
     * show. When authPrompted is clear, it sets it and sends the user once to the first missing
     * step with request 1012 or 1013, which recenters the map on return.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshUserPanel() {
        if (App.userInfo == null) {
            findViewById<TextView>(R.id.tv_phone).text = "未登录"; findViewById<TextView>(R.id.tv_status).text = "请登录后再使用"; findViewById<TextView>(R.id.tv_wallet_value).text = "0元"; findViewById<TextView>(R.id.tv_identity_status).visibility = View.GONE; findViewById<LinearLayout>(R.id.ll_tipsOrStatus).visibility = View.VISIBLE
        } else {
            val userInfo = App.userInfo
            if (userInfo != null) { findViewById<TextView>(R.id.tv_phone).text = AppStringUtils.maskPhone(userInfo.account); findViewById<TextView>(R.id.tv_wallet_value).text = userInfo.amount.toString() + "元"; if (!userInfo.certify) { findViewById<TextView>(R.id.tv_identity_status).text = "未认证"; findViewById<TextView>(R.id.tv_status).text = "请实名认证"; findViewById<TextView>(R.id.tv_identity_status).visibility = View.VISIBLE; findViewById<LinearLayout>(R.id.ll_tipsOrStatus).visibility = View.VISIBLE } else if (!LoginUtils.depositPaid) { findViewById<TextView>(R.id.tv_identity_status).text = "未缴纳押金"; findViewById<TextView>(R.id.tv_status).text = "请缴纳押金后再使用"; findViewById<TextView>(R.id.tv_identity_status).visibility = View.VISIBLE; findViewById<LinearLayout>(R.id.ll_tipsOrStatus).visibility = View.VISIBLE } else { findViewById<TextView>(R.id.tv_identity_status).visibility = View.GONE; findViewById<TextView>(R.id.tv_status).text = ""; findViewById<LinearLayout>(R.id.ll_tipsOrStatus).visibility = View.GONE } }
            if (!LoginUtils.authPrompted) { LoginUtils.authPrompted = true; val info = App.userInfo; if (info != null && !info.certify) { startActivityForResult(Intent(this, RealNameAuthActivity::class.java), 1012) } else if (!LoginUtils.depositPaid) { startActivityForResult(Intent(this, DepositRechargeActivity::class.java), 1013) } }
        }
    }

    /**
     * The first back press shows a toast and arms a 2 s window. A second press inside it finishes
     * the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) { if (!backPressHandler.hasMessages(0)) { Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show(); backPressHandler.sendEmptyMessageDelayed(0, 2000); return true }; finish() }; return super.onKeyDown(keyCode, event)
    }

    override fun onPause() { super.onPause(); mapView?.onPause() }

    /**
     * Clears LoginUtils.mainPageAlive after the map view is destroyed.
     */
    override fun onDestroy() { super.onDestroy(); mapView?.onDestroy(); LoginUtils.mainPageAlive = false }

    /**
     * Only walking routes are requested, so the driving, bus and riding callbacks are left empty.
     */
    override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {}

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {}

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {}

    /**
     * A sticky event is delivered even if it was posted before this subscriber registered. Only
     * type 1 shows PromptDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    fun onPromptEvent(event: PromptEvent) { if (event.type == 1) { PromptDialog.show(this) } }

    /**
     * After a payment, the user panel, nearby vehicles and current ride reload, and a new poll
     * cycle checks the order state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderPaidEvent(event: OrderPaidEvent) { refreshUserPanel(); loadNearbyVehicles(); loadCurrentRidingOrder(); pollRidingOrder() }
}
