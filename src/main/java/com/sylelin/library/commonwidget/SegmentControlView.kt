package com.sylelin.library.commonwidget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Two-segment switch, "车辆" (index 0) and "停车点" (index 1). A tap on the other segment selects
 * it and reports its index; setting selectedIndex in code only changes the look.
 */
class SegmentControlView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val segments = ArrayList<TextView>()
    private var listener: ((Int) -> Unit)? = null

    var selectedIndex: Int = 0
        set(value) {
            field = value
            refresh()
        }

    init {
        orientation = HORIZONTAL
        val padding = (8 * resources.displayMetrics.density).toInt()
        for ((index, title) in listOf("车辆", "停车点").withIndex()) {
            val segment = TextView(context)
            segment.text = title
            segment.gravity = Gravity.CENTER
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            segment.setPadding(padding * 2, padding, padding * 2, padding)
            segment.setOnClickListener {
                if (index != selectedIndex) {
                    selectedIndex = index
                    listener?.invoke(index)
                }
            }
            segments.add(segment)
            addView(segment, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        refresh()
    }

    fun setOnSegmentChangedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /** The selected segment is filled with the primary blue, the other is white with blue text. */
    private fun refresh() {
        for ((index, segment) in segments.withIndex()) {
            val selected = index == selectedIndex
            segment.isSelected = selected
            segment.setBackgroundColor(if (selected) PRIMARY else Color.WHITE)
            segment.setTextColor(if (selected) Color.WHITE else PRIMARY)
        }
    }

    private companion object {
        const val PRIMARY = 0xFF1E88E5.toInt()
    }
}
