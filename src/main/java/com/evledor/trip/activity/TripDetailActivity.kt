/*
 * Shows the details of one trip, taken as a MyTripBean from the intent extra "key_orderinfo". From
 * that bean it sends two separate requests: one fills the trip text views and draws the start and
 * end markers and the track on the AMap map, and the other fills the time and distance charge
 * lines. The start and end points are also reverse geocoded into address text. The pay button is
 * shown only for unpaid trips, and it hides itself once the pay-again dialog reports payment. The
 * MapView gets each activity lifecycle call it needs so the map keeps pace with the screen.
 */
package com.evledor.trip.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import api.ApiClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.geocoder.RegeocodeResult
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.MyTripBean
import com.evledor.trip.model.MyTripDetailBean
import com.evledor.trip.model.OrderChargeDetailBean
import com.evledor.trip.utils.HttpCallback
import com.evledor.trip.utils.GeocodeHelper
import com.evledor.trip.utils.RegeocodeCallback
import com.evledor.trip.widget.OrderPayAgainDialog

class TripDetailActivity : BaseActivity() {
    /**
     * Taken from the MapView in onCreate. Every drawing call below uses a safe call, so nothing is
     * drawn while it is null.
     */
    private var aMap: AMap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        initToolbar(toolbar, true, "行程详情")
        // The MapView needs onCreate with the saved state before its map is read on the next line.
        // onResume, onPause and onDestroy below pass the other lifecycle calls on to it.
        findViewById<MapView>(R.id.mytripdetail_mapview).onCreate(savedInstanceState)
        aMap = findViewById<MapView>(R.id.mytripdetail_mapview).map

        // If the extra is absent, no request is sent and the pay button keeps the visibility set
        // in the layout.
        val obj = intent.getSerializableExtra("key_orderinfo")
        if (obj != null) {
            val info = obj as MyTripBean
            loadTripDetail(info)
            loadOrderCharges(info.orderid)
            // A paystatus of 0 shows the button; any other value hides it.
            if (info.paystatus == 0) findViewById<Button>(R.id.mytripdetail_pay_btn).visibility =
                View.VISIBLE
            else findViewById<Button>(R.id.mytripdetail_pay_btn).visibility = View.GONE
        }
        findViewById<Button>(R.id.mytripdetail_pay_btn).setOnClickListener {
            val info = obj as MyTripBean
            // The dialog gets the amount as a string. onPaid hides the button so this screen stops
            // offering payment.
            OrderPayAgainDialog(this, info.amount.toString(), object :
                OrderPayAgainDialog.PayAgainListener {
                override fun onPaid() {
                    findViewById<Button>(R.id.mytripdetail_pay_btn).visibility = View.GONE
                }
            }).show()
        }
    }

    private fun loadTripDetail(myTripBean: MyTripBean) {
        // The detail request is keyed by the bean's orderno, vid, stime and etime.
        ApiClient().getTripDetail(this, myTripBean.orderno, myTripBean.vid, myTripBean.stime, myTripBean.etime, object :
            HttpCallback<HttpResult<MyTripDetailBean>>(this@TripDetailActivity) {
            // If the response, its body or its data is null, nothing on the page is filled in.
            override fun onSuccess(response: Response<HttpResult<MyTripDetailBean>>?) {
                super.onSuccess(response)
                val result = response?.body()
                result?.let {
                    // return@let leaves only the let block, so null data skips every view and map
                    // update below.
                    val info = result.data ?: return@let
                    findViewById<TextView>(R.id.mytripdetail_ordervid_tv).text = info.vid
                    findViewById<TextView>(R.id.mytripdetail_orderno_tv).text = info.orderno
                    findViewById<TextView>(R.id.mytripdetail_orderridedistance_tv).text = "骑行距离${info.mile}公里"
                    findViewById<TextView>(R.id.mytripdetail_orderidetime_tv).text = "骑行时长${info.ridingtime}分"
                    findViewById<TextView>(R.id.mytripdetail_orderstarttime_tv).text = "起点: ${info.stime}"
                    findViewById<TextView>(R.id.mytripdetail_orderendtime_tv).text = "终点: ${info.etime}"
                    findViewById<TextView>(R.id.mytripdetail_orderendcost_tv).text = "骑行费用${info.amount}元"
                    findViewById<TextView>(R.id.mytripdetail_dispatchamount_tv).text = "调度费用: ${info.dispatchamount}元"
                    findViewById<TextView>(R.id.mytripdetail_couponamount_tv).text = "优惠券: ${info.couponamount}元"
                    findViewById<TextView>(R.id.mytripdetail_costprice_tv).text = "基础费用: ${info.costprice}元"

                    // Track points are used as given, in list order, and the polyline joins them
                    // in that order. Only start and end go through LatLngConverter.convert.
                    val coordinates = result.data.list
                    val points = ArrayList<LatLng>()
                    for (coordinate in coordinates) {
                        val point = LatLng(coordinate.lat, coordinate.lng)
                        points.add(point)
                    }

                    //起点
                    val start =
                        LatLngConverter.convert(this@TripDetailActivity, LatLng(info.slat, info.slng))
                    val final =
                        LatLngConverter.convert(this@TripDetailActivity, LatLng(info.elat, info.elng))
                    // Centres on the start point at zoom 15 with no tilt or bearing, animated over
                    // 500 ms with no finish callback.
                    aMap?.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition(start, 15f, 0f, 0f)
                        ), 500, null
                    )
                    val markerOptionsStart = MarkerOptions()
                        .position(start)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_track_start))
                    val markerOptionsFinal = MarkerOptions()
                        .position(final)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_track_final))
                    aMap?.addMarker(markerOptionsStart)
                    aMap?.addMarker(markerOptionsFinal)

                    //绘制轨迹
                    val polylineOptions =
                        PolylineOptions().width(5f).color(Color.argb(255, 255, 0, 0))
                            .setDottedLine(false).addAll(points)
                    aMap?.addPolyline(polylineOptions)

                    // The two lookups run independently, and each callback writes only its own
                    // text view, so the order in which they return does not matter.
                    GeocodeHelper.regeocode(this@TripDetailActivity,start,object:RegeocodeCallback{
                        override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult) {
                            findViewById<TextView>(R.id.mytripdetail_orderstartlocation_tv).text="起点: ${regeocodeResult.regeocodeAddress.formatAddress}"
                        }
                    })
                    GeocodeHelper.regeocode(this@TripDetailActivity,final,object:RegeocodeCallback{
                        override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult) {
                            findViewById<TextView>(R.id.mytripdetail_endlocation_tv).text="终点: ${regeocodeResult.regeocodeAddress.formatAddress}"
                        }
                    })

                }
            }
        })
    }

    private fun loadOrderCharges(orderId: String?) {
        // The literal "getOrder" is passed through as the first argument of the charge request.
        ApiClient().getOrderChargeDetail("getOrder", orderId, object : HttpCallback<HttpResult<List<OrderChargeDetailBean>>>(this@TripDetailActivity) {
            override fun onSuccess(response: Response<HttpResult<List<OrderChargeDetailBean>>>?) {
                super.onSuccess(response)
                // A null response, body or data leaves both charge lines as they are.
                val charges = response?.body()?.data ?: return
                // Only types 2 and 5 are shown; other types are skipped. If a type repeats, the
                // last one wins: charges of type 2 priced 3 and then 4 leave "时长费用: 4元".
                for (charge in charges) {
                    // 2: time charge, 5: distance charge
                    when (charge.type) {
                        2 -> {
                            findViewById<TextView>(R.id.mytripdetail_overtimeprice_tv).text = "时长费用: ${charge.price}元"
                        }
                        5 -> {
                            findViewById<TextView>(R.id.mytripdetail_overdistanceprice_tv).text = "里程费用: ${charge.price}元"

                        }
                    }
                }
            }
        })
    }

    override fun clearViewCache() {
        // Only the cached lookups are dropped. If findView has never run, the map is still null
        // and nothing happens.
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A hit returns the stored view, and a miss looks the view up
     * and stores it. A null lookup result is stored, but it reads back as null, so the next call
     * for that id looks it up again.
     */
    override fun findView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var view: View? = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    override fun getLayoutId(): Int {
        // Layout that holds the toolbar, map, text views and pay button used above.
        return R.layout.activity_trip_detail
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mytripdetail_mapview).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mytripdetail_mapview).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the map's resources after the base class has handled its own teardown.
        findViewById<MapView>(R.id.mytripdetail_mapview).onDestroy()
    }
}
