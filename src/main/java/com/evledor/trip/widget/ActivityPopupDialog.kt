/*
 * Builds the popup from dialog_activity_popup, and setImageUrls fills its image column. The two
 * listeners carry the checkbox state and image taps back to the caller. They are read only when an
 * event fires, so they may be set before or after the images.
 */
package com.evledor.trip.widget

import android.app.Dialog
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.evledor.trip.MainActivity
import com.evledor.trip.R

/**
 * The activity popups of the map screen: the images one below another, "今日不再显示" and a
 * close button. A tap on an image reports its position; the caller decides what it opens.
 */
class ActivityPopupDialog(private val activity: MainActivity) : Dialog(activity) {
    interface OnCheckedListener {
        fun onChecked(checked: Boolean)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var onCheckedListener: OnCheckedListener? = null
    private var onItemClickListener: OnItemClickListener? = null

    init {
        setContentView(R.layout.dialog_activity_popup)
        // Every change of the box is passed on, both checking and unchecking; with no listener
        // set, the change goes nowhere.
        findViewById<CheckBox>(R.id.cb_today).setOnCheckedChangeListener { _, checked ->
            onCheckedListener?.onChecked(checked)
        }
        findViewById<TextView>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    fun setImageUrls(urls: ArrayList<String>) {
        val container = findViewById<LinearLayout>(R.id.ll_images)
        // Clearing first lets the caller call this again without doubling the images; an empty
        // list leaves the column empty.
        container.removeAllViews()
        for ((position, url) in urls.withIndex()) {
            val image = ImageView(activity)
            image.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            image.adjustViewBounds = true
            // position is the index in urls, so with urls [a, b] a tap on the second image reports
            // 1.
            image.setOnClickListener { onItemClickListener?.onItemClick(position) }
            container.addView(image)
            Glide.with(activity).load(url).into(image)
        }
    }

    fun setOnCheckedListener(listener: OnCheckedListener) {
        onCheckedListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
