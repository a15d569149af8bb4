package com.evledor.trip.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the time left as "mm:ss" and counts down once a second. At zero it stops and calls
 * onTimeComplete once. A countdown started with no time left completes on the next main-loop turn,
 * so a listener set right after start() still hears it.
 */
class CountDownView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    interface OnTimeCompleteListener {
        fun onTimeComplete()
    }

    private val tickHandler = Handler(Looper.getMainLooper())
    private var remainingMillis = 0L
    private var endAt = 0L
    private var listener: OnTimeCompleteListener? = null

    private val tick = object : Runnable {
        override fun run() {
            remainingMillis = maxOf(0L, endAt - SystemClock.uptimeMillis())
            showTime()
            if (remainingMillis == 0L) {
                stop()
                listener?.onTimeComplete()
            } else {
                // The next tick lands on a whole second, so the text changes once a second.
                val nextDelay = remainingMillis % 1000
                tickHandler.postDelayed(this, if (nextDelay == 0L) 1000L else nextDelay)
            }
        }
    }

    fun setCountdownTime(millis: Long) {
        stop()
        remainingMillis = maxOf(0L, millis)
        showTime()
    }

    fun start() {
        stop()
        endAt = SystemClock.uptimeMillis() + remainingMillis
        if (remainingMillis == 0L) {
            tickHandler.post(tick)
        } else {
            val firstDelay = remainingMillis % 1000
            tickHandler.postDelayed(tick, if (firstDelay == 0L) 1000L else firstDelay)
        }
    }

    fun stop() {
        tickHandler.removeCallbacks(tick)
    }

    fun setOnTimeCompleteListener(listener: OnTimeCompleteListener) {
        this.listener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    /** Whole seconds rounded up: 899 500 ms shows "15:00". */
    private fun showTime() {
        val seconds = (remainingMillis + 999) / 1000
        text = String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
