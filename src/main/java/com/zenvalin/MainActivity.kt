/*
 * Hosts a full-screen, portrait WebView game page and exposes this activity to the page's script
 * under the name CYEventCenter. onCreate sets the window flags and display cutout mode, then
 * initView configures and loads the page, and buildUI wires an update overlay and looks up a
 * download overlay. Page script calls the @JavascriptInterface methods on a WebView background
 * thread, so each one moves to the UI thread with runOnUiThread. From there it changes
 * orientation, opens PayActivity with the payment URL as the "Url" extra, or opens a share
 * chooser. The page URL carries a seconds timestamp, so its query string differs on each launch.
 */
package com.zenvalin

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Calendar

class MainActivity : AppCompatActivity() {
    /**
     * Set to true by CYDirection the first time the page asks for an orientation.
     */
    private var flag = false

    private lateinit var GameMain: WebView
    private lateinit var update_msg: TextView
    private lateinit var dowm_msg: TextView
    private lateinit var update_view: View
    private lateinit var down_view: View
    private lateinit var update_button: Button
    private lateinit var update_latter: Button

    private var updateUrl: String? = null

    val FLAG_NOTCH_SUPPORT = 65536
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) //保持屏幕常亮
        // True only on API 26 and 27, which skips the cutout block below; for example, on API 28
        // it is false and the block sets SHORT_EDGES.
        val heightCultBol =
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        if (!heightCultBol) {
            // Together with the check above, this branch runs only on API 28 and later, so the
            // inner P check always passes here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val attributes = window.attributes
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
                // Writing the copied LayoutParams back is what applies the changed cutout mode to
                // the window.
                window.attributes = attributes
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }

        // Both helpers look up views in activity_main, so they must run after setContentView.
        initView()
        buildUI()
   }

    /**
     * Both buttons only set update_view to INVISIBLE, which keeps its space in the layout.
     */
    fun buildUI() {
        update_view = findViewById(R.id.update_view)
        update_msg = findViewById(R.id.update_msg)
        update_button = findViewById(R.id.update_button)
        update_latter = findViewById(R.id.update_latter)
        update_latter.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                update_view.visibility = View.INVISIBLE
            }

        })
        update_button.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                update_view.visibility = View.INVISIBLE
            }

        })
        down_view = findViewById(R.id.down_view)
        dowm_msg = findViewById(R.id.dowm_msg)
    }

    /**
     * Looks up addExtraFlags(int) on Window by reflection and calls it with a fixed value; if the
     * method is missing or the call fails, the exception is swallowed and the window stays
     * unchanged.
     */
    fun setDisplayInNotch(activity: Activity) {
        // 获取 Window 对象
        val window = activity.window
        // 通过反射设置刘海屏扩展标志
        try {
            val method = Window::class.java.getMethod("addExtraFlags", Int::class.javaPrimitiveType)
            method.invoke(window, 1792)
        } catch (e: Exception) {
        }
    }


    private fun initView() {
        //竖屏模式
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        GameMain = findViewById(R.id.GameMain)
        val webSetting = GameMain.settings
        //允许WebView使用JavaScript
        webSetting.javaScriptEnabled = true
        //启用DOM存储
        webSetting.domStorageEnabled = true
        //启用缓存
        webSetting.setAppCacheEnabled(true)
        //webview 与 js交互,支持　js 调用　android 　中的方法
        GameMain.addJavascriptInterface(this, "CYEventCenter")
        GameMain.setWebChromeClient(object : WebChromeClient() {
        })
        // With a WebViewClient set, link navigation loads inside this WebView instead of opening
        // an external browser.
        GameMain.setWebViewClient(object : WebViewClient() {
        })
        GameMain.loadUrl("https://h5.example/BoxH5/dist/?bundle=com.gamesbox&isKefu=1&v=" + currentTime())
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    //获取时间戳
    fun currentTime(): String {
        // Integer division drops the milliseconds; for example, 12345678 ms gives "12345".
        val calendar = Calendar.getInstance()
        return (calendar.timeInMillis / 1000).toString()
    }

    //屏幕旋转js调用
    @JavascriptInterface
    fun CYDirection(fangxiang: String) {
        flag = true
        Log.e("TAG", fangxiang)
        // Bridge calls arrive off the UI thread, and requestedOrientation must be changed on the
        // UI thread.
        runOnUiThread {
            // Any value other than "0", including "" or "2", selects landscape.
            if (fangxiang == "0") //0:竖屏 1:横屏
            {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    //支付页面跳转js调用
    @JavascriptInterface
    fun CYPay(payUrl: String) {
        Log.e("TAG", payUrl)
        runOnUiThread {
            val intent = Intent()
            // The URL is passed on as it is; PayActivity loads it only if its scheme is http or
            // https.
            intent.setClass(this@MainActivity, PayActivity::class.java)
            intent.putExtra("Url", payUrl)
            startActivity(intent)
        }
    }

    //分享js调用
    @JavascriptInterface
    fun CYShare(shareUrl: String) {
        Log.e("TAG", shareUrl)
        runOnUiThread { //实例化Intent
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(
                Intent.EXTRA_TEXT,
                shareUrl
            )
            intent.type = "text/plain"
            // createChooser shows the app picker on every share, with the given title, and does
            // not use a saved default app.
            startActivity(Intent.createChooser(intent, "分享游戏给好友"))
        }
    }

    private fun startInstallPermissionSettingActivity() {
        Log.e("TAG", "没有权限")
        // Opens the install-unknown-apps settings page for the package com.zenvalin; this settings
        // action exists only from API 26.
        val packageURI = Uri.parse("package:com.zenvalin")
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            packageURI
        )
        startActivityForResult(intent, 1)
    }

}
