// The app's start: this does Android's part at launch, with Robolectric standing in for Android.
// `mvn -q test -Dtest=Start [-Dcall=CYPay -Darg=https://pay.example/order?id=9]`
package com.zenvalin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Makes the activity that [intent] names, as Android would, and sets it up. */
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/**
 * Finds the game web view or the pay web view, whichever the activity has. firstNotNullOf throws
 * NoSuchElementException if it has neither.
 */
fun webViewOf(activity: Activity): WebView =
    listOf(R.id.GameMain, R.id.GamePay).firstNotNullOf { activity.findViewById<WebView>(it) }

/** Calls bridge method [name] of the game page's CYEventCenter as its script does: off the main thread. */
fun bridge(activity: Activity, name: String, arg: String) {
    // Fails if the activity never registered CYEventCenter with its web view.
    val center = shadowOf(webViewOf(activity)).getJavascriptInterface("CYEventCenter")
    val method = center.javaClass.getMethod(name, String::class.java)
    // Page script can reach only methods annotated with JavascriptInterface, so calling an
    // unannotated method would test something the page cannot do.
    check(method.isAnnotationPresent(JavascriptInterface::class.java)) { "$name is not a bridge method" }
    // Joining the thread right away reproduces the off-main-thread call while keeping the test
    // sequential. An exception thrown on that thread is not rethrown here.
    val script = Thread { method.invoke(center, arg) }
    script.start()
    script.join()
    // Runs whatever the bridge method posted to the main looper, so its effects are visible as
    // soon as bridge returns.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Runs the real launch path once and prints what loaded. It can then replay one bridge call named
 * by the call system property and follow any activity that call starts.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val main = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        println("${main.javaClass.name} loaded ${shadowOf(webViewOf(main)).lastLoadedUrl}")
        // Without -Dcall, the run ends after the launch printout.
        val call = System.getProperty("call") ?: return
        bridge(main, call, System.getProperty("arg", ""))
        println("orientation asked for: ${main.requestedOrientation}")
        val started = shadowOf(main).nextStartedActivity ?: return
        // Copies the extras bundle into a map so the printout shows every key with its value.
        val extras = started.extras?.let { b -> b.keySet().associateWith { b.get(it) } }
        println("started: $started $extras")
        // Only activities in this app's own package are launched further. An intent for another
        // app, such as the share chooser, is only printed.
        if (started.component?.packageName == context.packageName) {
            val next = launch(started)
            println("${next.javaClass.name} loaded ${shadowOf(webViewOf(next)).lastLoadedUrl}")
        }
    }
}
