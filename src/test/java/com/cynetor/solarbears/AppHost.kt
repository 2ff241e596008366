package com.cynetor.solarbears

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.cynetor.vnwebsdk.VNWebViewActivity
import com.cynetor.vnwebsdk.models.DeepLinkConfig
import kotlinx.serialization.json.Json
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The Android host's part, as a device would do it: Firebase's init provider runs before the
 * activity, with a default uncaught-exception handler for Crashlytics to chain to.
 */
object AppHost {
    fun launch(intent: Intent? = null): ActivityController<ArenaActivity> {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        }
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.cynetor.solarbears.firebaseinitprovider")
        }
        val controller = Robolectric.buildActivity(ArenaActivity::class.java, intent).setup()
        settle { texts(controller.get().window.decorView).isNotEmpty() }
        return controller
    }

    private val NEVER: () -> Boolean = { false }

    /** Runs the main looper, while background work posts to it, until [done] or a few seconds pass. */
    fun settle(done: () -> Boolean = NEVER): Boolean {
        val end = System.currentTimeMillis() + if (done === NEVER) 300 else 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** The shown texts (text views and buttons) from top to bottom. */
    fun texts(root: View): List<String> {
        val shown = mutableListOf<TextView>()
        fun walk(view: View) {
            if (view is TextView && view.isShown && view.text.isNotBlank()) shown += view
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
        return shown.sortedBy { IntArray(2).also(it::getLocationOnScreen).let { (x, y) -> y * 10000 + x } }.map { it.text.toString() }
    }
}

/** The shown view whose text is [text]. */
fun View.withText(text: String): View? {
    if (this is TextView && isShown && this.text.toString() == text) return this
    if (this is ViewGroup) (0 until childCount).forEach { getChildAt(it).withText(text)?.let { found -> return found } }
    return null
}

/** Taps the shown view with [text], or the list row that holds it. */
fun View.tap(text: String) {
    var view: View = withText(text) ?: throw AssertionError("\"$text\" is not shown in ${AppHost.texts(this)}")
    while (!view.isClickable && view.parent is View) view = view.parent as View
    view.performClick()
}

/** The config of the web page the app last started, or null when it started none. */
fun Application.nextPage(): DeepLinkConfig? = shadowOf(this).nextStartedActivity?.let {
    assert(it.component?.className == VNWebViewActivity::class.java.name) { "not a web page: $it" }
    Json.decodeFromString<DeepLinkConfig>(it.getStringExtra(VNWebViewActivity.paramExtraId)!!)
}
