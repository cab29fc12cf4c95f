/*
 * Robolectric tests for MainActivity, which is started through the package's launch intent, so the
 * launcher entry in the manifest must resolve to it. Each test gets a fresh activity from the
 * field initializer and may drive it through the shared bridge helper the way page script would.
 * Each test then reads back what the activity did: the URL it loaded, its window flags and
 * orientation, the intents it started and the visibility of its views.
 */
package com.zenvalin

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new class instance for each test method, so every test starts from a newly
     * launched activity. The cast fails if the launcher activity is not MainActivity.
     */
    private val main = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as MainActivity

    @Test
    fun launchLoadsTheGameFullScreen() {
        assertTrue(app is APP)
        val web = webViewOf(main)
        val url = shadowOf(web).lastLoadedUrl
        // The v parameter is checked as Unix time in seconds. For example, v=1000 passes only
        // while the test clock reads between 941 and 1059 seconds, so a millisecond stamp or a
        // fixed value would fail.
        val prefix = "https://h5.example/BoxH5/dist/?bundle=com.gamesbox&isKefu=1&v="
        assertTrue(url, url.startsWith(prefix))
        assertTrue(url, Math.abs(url.removePrefix(prefix).toLong() - System.currentTimeMillis() / 1000) < 60)
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        // The activity itself must be the CYEventCenter object, because bridge() looks the object
        // up under that name and calls its methods.
        assertSame(main, shadowOf(web).getJavascriptInterface("CYEventCenter"))
        val flags = main.window.attributes.flags
        // Masking isolates each flag, so other window flags set by the activity don't affect the
        // comparison.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        // The check only rules out VISIBLE, so the prompt may start either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, main.findViewById<View>(R.id.update_view).visibility)
        assertNotEquals(View.VISIBLE, main.findViewById<View>(R.id.down_view).visibility)
    }

    @Test
    fun directionTurnsTheScreen() {
        // An argument of "1" asks for landscape and "0" returns to portrait. bridge() idles the
        // main looper before returning, so a change posted from the bridge thread is already
        // applied here.
        bridge(main, "CYDirection", "1")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        bridge(main, "CYDirection", "0")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
    }

    @Test
    fun shareOffersTheLink() {
        bridge(main, "CYShare", "https://share.example/game")
        // nextStartedActivity takes the earliest recorded start, so the chooser must be the first
        // activity started by the call.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("分享游戏给好友", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("https://share.example/game", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun payOpensThePayScreen() {
        bridge(main, "CYPay", "https://pay.example/order?id=9")
        val pay = shadowOf(main).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals("https://pay.example/order?id=9", pay.getStringExtra("Url"))
        // Resolving the intent also checks that PayActivity is declared in the manifest, which
        // recording the start alone would not show.
        assertNotNull(app.packageManager.resolveActivity(pay, 0))
    }

    @Test
    fun updatePromptHidesOnEitherButton() {
        val prompt = main.findViewById<View>(R.id.update_view)
        for (button in listOf(R.id.update_latter, R.id.update_button)) {
            // Visibility is reset before each click, so each button is tested on its own, and the
            // check demands INVISIBLE rather than GONE.
            prompt.visibility = View.VISIBLE
            main.findViewById<View>(button).performClick()
            assertEquals(View.INVISIBLE, prompt.visibility)
        }
    }
}
