/*
 * Shows a payment page in its own WebView, loading the "Url" extra only when it is an http or
 * https address. When a page finishes on a URL that uses one of two payment-app schemes, it hides
 * the WebView, hands the URL to whatever app handles it, and sets flag. On return from that app,
 * onResume sees flag and tears down the WebView and the activity, and the close button does the
 * same teardown on demand.
 */
package com.zenvalin

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class PayActivity : AppCompatActivity() {
    /**
     * Destroyed before finish on both exit paths, so nothing may use it after either one.
     */
    internal lateinit var payWebView: WebView
    /**
     * True once a payment app was started, which tells onResume to close this screen.
     */
    internal var flag = false
    private lateinit var closeBtn: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        payWebView = findViewById(R.id.GamePay)
        closeBtn = findViewById(R.id.closeBtn)
        val webSettings = payWebView.settings
        // Replaces the entire user agent with a fixed short string, so the page receives no
        // browser or WebView version.
        webSettings.userAgentString = "Oppo"
        webSettings.javaScriptEnabled = true
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.allowContentAccess = true
        //禁用缓存
        webSettings.setAppCacheEnabled(false)
        //禁用内置缩放控件
        webSettings.setBuiltInZoomControls(false)
        //缩放页面自适应手机屏幕
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //不加载缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        //允许访问文件
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        payWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // onPageFinished already runs on the UI thread, so this block runs immediately.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        Log.e("TAG", url)
                        if (url!!.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi")) //打开微信或支付宝支付
                        {
                            payWebView.setVisibility(View.INVISIBLE)
                            try {
                                val intent_wx = Intent()
                                intent_wx.setAction(Intent.ACTION_VIEW)
                                intent_wx.setData(Uri.parse(url))
                                // If no app handles the scheme, the exception is caught, flag
                                // stays false and the WebView stays hidden.
                                startActivity(intent_wx)
                                flag = true
                            } catch (e: Exception) {
                                Log.e("TAG", "没有客户端")
                            }
                        }
                    }
                })
            }
        })
        // Passing true also deletes the cached files on disk.
        payWebView.clearCache(true)
        val payUrl = getIntent().getStringExtra("Url")
        val payScheme = payUrl?.let { Uri.parse(it).scheme }
        if (payUrl != null && (payScheme.equals("https", true) || payScheme.equals("http", true))) {
            payWebView.loadUrl(payUrl)
        }
        closeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                payWebView.destroy()
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first start while flag is false, so only a return after starting a
        // payment app closes the screen.
        if (flag) {
            payWebView.stopLoading()
            payWebView.destroy()
            finish()
        }
    }
}
