/*
 * Shows a static page from its layout under a toolbar titled "合作加盟", with no logic beyond setting
 * up that toolbar.
 */
package com.evledor.trip.activity

import androidx.appcompat.widget.Toolbar
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity

class JoinActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_join
    }

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initToolbar(toolbar, true, "合作加盟")
    }

}
