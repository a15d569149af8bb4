/*
 * A compound view that inflates a customer service icon into itself; tapping the icon builds and
 * shows a new bottom sheet from dialog_more_service. That sheet's close item dismisses it. Its
 * repair, feedback, help and reporting items each send users without App.userInfo to
 * LoginActivity, and otherwise open a report screen or MwebViewActivity with a "url" extra made of
 * an endpoint plus AppStringUtils.getUrlSuffix(). showCustomerServiceDialog builds another sheet
 * from dialog_customer_service, wired to the shared listener objects and given a transparent
 * container. Both builders store their sheet in bottomSheetDialog, which the detach callbacks use.
 */
package com.evledor.trip.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evledor.trip.App
import com.evledor.trip.R
import com.evledor.trip.activity.LoginActivity
import com.evledor.trip.activity.MwebViewActivity
import com.evledor.trip.activity.ReportFaultActivity
import com.evledor.trip.activity.ReportIllegalActivity
import com.evledor.trip.utils.AppStringUtils
import app.endpoints.ApiEndpoints
import navigation.ActivityNavigator

class CustomerService(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    /**
     * Holds the most recently created sheet so onFinishTemporaryDetach and onDetachedFromWindow can
     * close it. Each opening replaces the reference with a new dialog.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    init {
        // With this view as root, the layout is attached as its children and inflate returns this
        // view, so the lookup below searches the inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_custom_service, this)
        // The result is used without a null check, so a layout lacking this id throws when the
        // listener is set.
        val imgCustomerService = view.findViewById<ImageView>(R.id.img_customer_service)
        imgCustomerService.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // Every tap builds and shows a new sheet.
                showServiceMenu()
            }
        })
    }

    /**
     * 显示服务菜单
     */
    private fun showServiceMenu() {
        // 创建 BottomSheetDialog 实例
        this.bottomSheetDialog = BottomSheetDialog(context)
        // The content must be set before the lookups below, because the dialog's findViewById
        // searches that content; an id that is absent yields null and the ?. call is skipped.
        bottomSheetDialog?.setContentView(R.layout.dialog_more_service)
        bottomSheetDialog?.findViewById<ImageView>(R.id.img_close)
            ?.setOnClickListener(object : OnClickListener {

                override fun onClick(v: View?) {
                    // The field is read when the click happens, so this closes whichever sheet the
                    // field holds at that moment.
                    bottomSheetDialog?.dismiss()
                }

            })
        bottomSheetDialog?.findViewById<TextView>(R.id.tv_repair)
            ?.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    // This is the same login gate used by the three entries below; neither path
                    // dismisses the sheet.
                    if (App.userInfo == null) {
                        // This is the view's own context, passed to ActivityNavigator as the
                        // starting point.
                        ActivityNavigator.startActivity(context, LoginActivity::class.java)
                        return
                    }
                    ActivityNavigator.startActivity(context, ReportFaultActivity::class.java)
                }
            })

        bottomSheetDialog?.findViewById<TextView>(R.id.tv_feedback)
            ?.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    if (App.userInfo == null) {
                        ActivityNavigator.startActivity(context, LoginActivity::class.java)
                        return
                    }
                    // The URL is passed as a "url" extra, built by appending the suffix string to
                    // the endpoint.
                    ActivityNavigator.startActivity(
                        context,
                        MwebViewActivity::class.java,
                        Pair(
                            "url",
                            ApiEndpoints.feedbackUrl + AppStringUtils.getUrlSuffix()
                        )
                    )
                }
            })

        bottomSheetDialog?.findViewById<TextView>(R.id.tv_help)
            ?.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    if (App.userInfo == null) {
                        ActivityNavigator.startActivity(context, LoginActivity::class.java)
                        return
                    }
                    ActivityNavigator.startActivity(
                        context,
                        MwebViewActivity::class.java,
                        Pair(
                            "url",
                            ApiEndpoints.helpCenterUrl + AppStringUtils.getUrlSuffix()
                        )
                    )
                }
            })

        // This entry starts ReportIllegalActivity with no extras once the user is logged in.
        bottomSheetDialog?.findViewById<TextView>(R.id.tv_reporting)
            ?.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    if (App.userInfo == null) {
                        ActivityNavigator.startActivity(context, LoginActivity::class.java)
                        return
                    }
                    ActivityNavigator.startActivity(
                        context,
                        ReportIllegalActivity::class.java
                    )
                }
            })

        // 显示对话框
        bottomSheetDialog?.show()
    }


    /**
     * 显示客服菜单
     */
    private fun showCustomerServiceDialog() {
        // 创建 BottomSheetDialog 实例
        this.bottomSheetDialog = BottomSheetDialog(context)
        // This builder uses a different layout from showServiceMenu but writes to the same field.
        bottomSheetDialog?.setContentView(R.layout.dialog_customer_service)
        // 找到对话框中的菜单项
        val tvVehicleDamage: TextView? = bottomSheetDialog?.findViewById(R.id.tv_vehicle_damage)
        val tvReportingUncivilizedActs: TextView? =
            bottomSheetDialog?.findViewById(R.id.tv_reporting_uncivilized_acts)
        val tvContactCustomerService: TextView? =
            bottomSheetDialog?.findViewById(R.id.tv_contact_customer_service)

        // These are singleton objects without state, so one instance can serve any number of views
        // or sheets.
        tvVehicleDamage?.setOnClickListener(VehicleDamageClickListener)
        tvReportingUncivilizedActs?.setOnClickListener(UncivilizedActsClickListener)
        tvContactCustomerService?.setOnClickListener(ContactServiceClickListener)
        // 设置 BottomSheet 背景透明
        val bottomSheet =
            bottomSheetDialog?.delegate?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            // The container's default background is replaced by a transparent one, so only the
            // content layout's own background is drawn.
            bottomSheet.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // 显示对话框
        bottomSheetDialog?.show()
    }

    /**
     * This runs when a temporary detach ends, when the view is attached again to its parent.
     */
    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()
        bottomSheetDialog?.dismiss()
    }

    /** The sheet is closed as well when the view leaves its window for good. */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        bottomSheetDialog?.dismiss()
    }
}
