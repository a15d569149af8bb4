package com.evledor.trip.activity

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity

/**
 * Shows the page of the "url" extra (messages, promotion, agreements, help). Links open inside
 * the same WebView, and the toolbar takes the page's title once it arrives.
 */
class MwebViewActivity : BaseActivity() {
    companion object {
        /** Request code for the QR scanner, shared with its callers. */
        @JvmStatic
        fun getScanRequestCode(): Int = 101
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mweb_view
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, "")
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient lets the WebView load clicked links itself instead of a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!title.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_title).text = title
                }
            }
        }
        val url = intent.getStringExtra("url")
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }
    }

    override fun onDestroy() {
        findViewById<WebView>(R.id.web_view)?.destroy()
        super.onDestroy()
    }
}
