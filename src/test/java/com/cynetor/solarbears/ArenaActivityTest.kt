/*
 * Robolectric tests of ArenaActivity as a whole: the home tab's contents on start, the four bottom
 * tabs, switching tabs, a standalone web tab, deep links at launch and on later intents, and an
 * intent acted on only once across recreation. Each test launches through AppHost, which waits
 * until some text is shown.
 */
package com.cynetor.solarbears

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.localytics.android.Localytics
import com.cynetor.vnwebsdk.CyneTorWeb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ArenaActivityTest {

    @Test
    fun startShowsTheHomeTab() {
        val activity = AppHost.launch().get()
        val screen = activity.window.decorView

        val texts = AppHost.texts(screen)
        // Enabled items and the header's texts must appear, while a disabled item is left out.
        assertTrue(texts.containsAll(listOf("OPENING NIGHT", "Saturday at 7 PM", "SEASON TICKETS", "GAME DAY", "PARKING", "COMING SOON")))
        assertFalse("a disabled item is left out", "LAST SEASON RECAP" in texts)
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        assertEquals(listOf("Home", "Events", "Arena Info", "Shop"), (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        val titleImage = screen.findViewById<View>(R.id.appbar_title_image)
        assertTrue(titleImage.isShown)
        // Start also sets the splash flag, the web SDK's domain and the analytics screen name.
        assertTrue(activity.contentViewModel.screenManager.hasShownSplash)
        assertEquals("https://solarbears.storefront.example/websdk", CyneTorWeb.currentDomain)
        assertEquals("Home", Localytics.screens.last())
    }

    @Test
    fun aTabTapShowsThatTabsScreen() {
        val activity = AppHost.launch().get()
        val screen = activity.window.decorView

        screen.tap("Arena Info")
        assertTrue(AppHost.settle { screen.withText("DIRECTIONS") != null })
        // currentTabIndex counts from zero, so Arena Info, the third tab, is 2.
        assertEquals(2, activity.currentTabIndex)
        assertTrue("subtext shows", screen.withText("Replies within minutes") != null)
    }

    @Test
    fun aStandaloneTabOpensItsPage() {
        val activity = AppHost.launch().get()
        val screen = activity.window.decorView

        screen.tap("Shop")
        assertTrue(AppHost.settle { screen.findViewById<WebView>(R.id.web_tabs_webview) != null })
        val webView = screen.findViewById<WebView>(R.id.web_tabs_webview)
        assertEquals("https://shop.solarbears.example", shadowOf(webView).lastLoadedUrl)
        // A standalone tab's page hides the back arrow that item-opened pages show.
        assertEquals("no back arrow on a tab", View.GONE, screen.findViewById<View>(R.id.web_tabs_back).visibility)
    }

    @Test
    fun deepLinksRouteIntoTheApp() {
        // A link in the app's own scheme at launch routes to the tickets sign-in form.
        val controller = AppHost.launch(Intent(Intent.ACTION_VIEW, Uri.parse("solarbears:tickets/season")))
        val screen = controller.get().window.decorView
        assertTrue(AppHost.settle { screen.withText("Sign in") != null })

        // newIntent hands a second link to the running activity, and it must route as well.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("vn:subpage/parking")))
        assertTrue(AppHost.settle { screen.withText("LOT A") != null })
    }

    @Test
    fun anIntentIsHandledOnce() {
        val controller = AppHost.launch(Intent(Intent.ACTION_VIEW, Uri.parse("solarbears:fanjournal")))
        // The fanjournal link shows exactly one dialog at launch.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // recreate gives the new activity the same intent, so the count staying at 1 shows it was
        // not acted on a second time.
        controller.recreate()
        AppHost.settle()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
