/*
 * Robolectric tests for PayActivity, each built from an explicit intent that carries the pay URL
 * in the Url extra. They check which URLs the web view will load at all. They check how the
 * activity's WebViewClient reacts when a page finishes on a wallet scheme compared with an
 * ordinary https page. They also check that the close button ends the screen and destroys its web
 * view.
 */
package com.zenvalin

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayActivityTest {
    /**
     * setup() runs create, start and resume, so the layout and web view exist before any check. A
     * null url still puts the extra in the intent, with a null value.
     */
    private fun open(url: String?) = Robolectric.buildActivity(
        PayActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PayActivity::class.java).putExtra("Url", url)
    ).setup()

    @Test
    fun loadsOnlyWebPayUrls() {
        assertEquals("https://pay.example/order?id=9", shadowOf(webViewOf(open("https://pay.example/order?id=9").get())).lastLoadedUrl)
        // A javascript: URL and a missing URL must both leave the web view with nothing loaded.
        assertNull(shadowOf(webViewOf(open("javascript:alert(1)").get())).lastLoadedUrl)
        assertNull(shadowOf(webViewOf(open(null).get())).lastLoadedUrl)
    }

    @Test
    fun walletLinkGoesToItsAppThenCloses() {
        val screen = open("https://pay.example/order?id=9")
        val pay = screen.get()
        val web = webViewOf(pay)
        val client = shadowOf(web).webViewClient
        // Calling onPageFinished directly takes the place of real navigation. An https page must
        // leave the view visible, start nothing and keep the activity alive.
        client.onPageFinished(web, "https://pay.example/done")
        screen.pause().resume()
        assertEquals(View.VISIBLE, web.visibility)
        assertNull(shadowOf(pay).nextStartedActivity)
        assertFalse(pay.isFinishing)

        val wallet = "weixin://wap/pay?prepayid=1"
        // A weixin: URL hides the web view and hands the URI to another app through ACTION_VIEW.
        client.onPageFinished(web, wallet)
        assertEquals(View.INVISIBLE, web.visibility)
        val started = shadowOf(pay).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse(wallet), started.data)
        // Only returning after the wallet launch finishes the screen; the earlier pause and resume
        // did not.
        screen.pause().resume()
        assertTrue(pay.isFinishing)
    }

    @Test
    fun closeButtonFinishes() {
        val pay = open("https://pay.example/order?id=9").get()
        val close = pay.findViewById<ImageView>(R.id.closeBtn)!!
        // A non-null drawable shows that the close icon resource was actually set.
        assertNotNull(close.drawable)
        close.performClick()
        assertTrue(pay.isFinishing)
        assertTrue(shadowOf(webViewOf(pay)).wasDestroyCalled())
    }
}
