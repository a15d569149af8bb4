/*
 * Lets the user share an invite link to WeChat, QQ or WeChat Moments, and opens an explanation
 * page from the toolbar's right button. initView builds one OnekeyShare and fills its title, text
 * and links from App.appParam. Each share button then only picks the platform and shows that same
 * prepared share, so initView must run before any click.
 */
package com.evledor.trip.activity

import android.graphics.BitmapFactory
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.evledor.trip.App
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.utils.AppStringUtils
import app.endpoints.ApiEndpoints
import navigation.ActivityNavigator

class InviteFriendsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_friends
    }

    var shareApi: OnekeyShare? = null

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initToolbar(toolbar, true, "邀请好友", "说明")
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener {
            shareToPlatform(Wechat.NAME)
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            ActivityNavigator.startActivity(this@InviteFriendsActivity, MwebViewActivity::class.java, "url" to ApiEndpoints.explainUrl)
        }
        findViewById<TextView>(R.id.tv_qq).setOnClickListener {
            shareToPlatform(QQ.NAME)
        }
        findViewById<TextView>(R.id.tv_wechat_moment).setOnClickListener {
            shareToPlatform(WechatMoments.NAME)
        }

        shareApi = OnekeyShare()
        App.appParam?.let {
            shareApi?.setTitle(it.sharetitle)//分享的主题
            // The same shareurl plus suffix is used for the title link, the link and the site
            // address.
            shareApi?.setTitleUrl(it.shareurl + AppStringUtils.getShareUrlSuffix()) //分享链接
            shareApi?.setText(it.sharedesc)
            shareApi?.setUrl(it.shareurl + AppStringUtils.getShareUrlSuffix()) // 分享链接
            shareApi?.setComment(it.sharedesc)
            shareApi?.setSite("示例出行")
            shareApi?.setSiteUrl(it.shareurl + AppStringUtils.getShareUrlSuffix()) //分享的站点地址
        }

    }

    private fun shareToPlatform(platform: String?) {
        // A null platform leaves whichever platform was set before. The launcher icon is decoded
        // again on every call.
        if (platform != null) {
            shareApi?.setPlatform(platform)
        }
        shareApi?.disableSSOWhenAuthorize()
        shareApi?.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
        shareApi?.show(this)
    }

}
