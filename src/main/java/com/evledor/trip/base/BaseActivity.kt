package com.evledor.trip.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.evledor.trip.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of every screen. onCreate sets the layout from getLayoutId(), then calls setStatusBar()
 * and initView(). A screen with @Subscribe methods is registered with the default EventBus after
 * initView (so sticky events reach a built screen) and unregistered in onDestroy.
 */
open class BaseActivity : AppCompatActivity() {

    /** The bundle onCreate received; set before any hook runs (MapView.onCreate needs it). */
    protected var savedInstanceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        setContentView(getLayoutId())
        setStatusBar()
        initView()
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /** The layout this screen shows. Every screen overrides it. */
    open fun getLayoutId(): Int = 0

    /** Finds views and sets listeners, once the layout is set. */
    open fun initView() {
    }

    /** Status-bar styling; none by default. */
    open fun setStatusBar() {
    }

    /** Clears a screen's own view cache; none by default. */
    open fun clearViewCache() {
    }

    /** Looks a view up by id. */
    open fun findView(id: Int): View? = findViewById(id)

    /**
     * Fills the layout_toolbar include: title goes to tv_title, right to tv_right (shown only
     * when not empty). With back, the toolbar gets a back arrow that finishes the screen.
     */
    fun initToolbar(toolbar: Toolbar, back: Boolean, title: String = "", right: String = "") {
        toolbar.title = ""
        toolbar.findViewById<TextView>(R.id.tv_title)?.text = title
        val rightView = toolbar.findViewById<TextView>(R.id.tv_right)
        if (rightView != null) {
            rightView.text = right
            rightView.visibility = if (right.isNotEmpty()) View.VISIBLE else View.GONE
        }
        if (back) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { finish() }
        }
    }

    private fun hasSubscribers(): Boolean =
        javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }
}
