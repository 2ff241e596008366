/*
 * Robolectric tests of the content screens, driven through a launched ArenaActivity: subpage
 * navigation with its back arrow, each kind of item link, card visibility when views are rebound,
 * the offline retry state, page variants and the deep-link manager. Every test starts with the web
 * user logged out. launch is called by each test rather than in setup, so a test can change
 * connectivity before the activity starts. The tall screen qualifier gives the lists room for more
 * rows, so withText can find them.
 */
package com.cynetor.dynamicontent

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.cynetor.dynamicontent.managers.DeeplinkManager
import com.cynetor.dynamicontent.ui.adapters.ContentAdapter
import com.cynetor.dynamicontent.ui.content.ContentHeaderCard
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.solarbears.AppHost
import com.cynetor.solarbears.ArenaActivity
import com.cynetor.solarbears.nextPage
import com.cynetor.solarbears.tap
import com.cynetor.solarbears.withText
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.types.ProductType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ContentScreensTest {
    private lateinit var activity: ArenaActivity
    private val screen get() = activity.window.decorView

    @Before
    fun signedOut() {
        // Keeps any test from depending on a web user signed in by another test.
        CyneTorWeb.userLogout()
    }

    private fun launch() {
        activity = AppHost.launch().get()
    }

    /**
     * Returns false rather than failing when the text never appears, so callers wrap it in
     * assertTrue.
     */
    private fun shows(text: String) = AppHost.settle { screen.withText(text) != null }

    private fun webView(): WebView {
        // The web view only exists after a navigation, so this waits for it before looking it up.
        AppHost.settle { screen.findViewById<View>(R.id.web_tabs_webview) != null }
        return screen.findViewById(R.id.web_tabs_webview)
    }

    @Test
    fun aSubpageItemOpensItsScreen() {
        launch()
        // A subpage item opens a screen with its own title and a back arrow; back returns to home,
        // which OPENING NIGHT marks.
        screen.tap("PARKING")

        assertTrue(shows("LOT A"))
        assertTrue(screen.findViewById<View>(R.id.back_nav_image_view).isShown)
        assertEquals("PARKING", screen.findViewById<TextView>(R.id.appbar_title).text.toString())
        screen.findViewById<View>(R.id.back_nav_image_view).performClick()
        assertTrue(shows("OPENING NIGHT"))
    }

    @Test
    fun aSubpageWithoutDocumentStillShowsBack() {
        launch()
        // Called directly with a subpage name that has no document: the screen must still change,
        // losing GAME DAY, and show the given title in upper case.
        activity.contentViewModel.firestoreHelper.handleUrl(
            "vn:subpage/nowhere", activity, activity.currentFrag!!, activity.contentViewModel, "Nowhere", null)

        assertTrue(AppHost.settle { screen.withText("NOWHERE") != null && screen.withText("GAME DAY") == null })
        assertTrue(screen.findViewById<View>(R.id.back_nav_image_view).isShown)
    }

    @Test
    fun otherItemsOpenTheirLinks() {
        launch()
        screen.tap("ARENA MAP")
        assertEquals("https://arena.solarbears.example/map/main", shadowOf(webView()).lastLoadedUrl)
        val tabs = screen.findViewById<TabLayout>(R.id.web_tabs)
        // This item has two web tabs, and selecting the second loads its own URL.
        assertEquals(2, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        assertEquals("https://arena.solarbears.example/map/upper", shadowOf(webView()).lastLoadedUrl)
        activity.onBackPressed()
        assertTrue(shows("OPENING NIGHT"))

        screen.tap("RIDE THERE")
        // The ride link is not loaded in the app; it starts an outside activity whose data is the
        // link.
        assertEquals("https://m.uber.com/ul/uber://?action=setPickup&dropoff[nickname]=Arena",
            shadowOf(activity.application).nextStartedActivity.dataString)

        screen.tap("CLEAR BAG POLICY")
        // A PDF loads in the in-app web view and, unlike a standalone tab in ArenaActivityTest,
        // shows the back arrow.
        assertEquals("https://arena.solarbears.example/bag-policy.pdf", shadowOf(webView()).lastLoadedUrl)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.web_tabs_back).visibility)
        activity.onBackPressed()
        assertTrue(shows("OPENING NIGHT"))

        screen.tap("ORDER FOOD")
        // A food route starts the web-SDK activity; nextPage decodes the DeepLinkConfig it was
        // given.
        assertEquals(ProductType.FOOD, activity.application.nextPage()!!.productType)
        screen.tap("SEASON TICKETS")
        // The tickets route shows the sign-in form inside the app.
        assertTrue(shows("Sign in"))
    }

    @Test
    fun itemsShowTheirIconOnlyForImages() {
        launch()
        // Goes up two parents from the title to its row, then finds the icon; this depends on how
        // the item layout nests.
        fun icon(title: String) = (screen.withText(title)!!.parent.parent as View).findViewById<View>(R.id.item_content_icon)
        assertEquals(View.VISIBLE, icon("CALL THE BOX OFFICE").visibility)
        assertEquals("a route is no image", View.GONE, icon("ORDER FOOD").visibility)
        assertEquals("no subtitle keeps its space", View.INVISIBLE,
            (screen.withText("SEASON TICKETS")!!.parent as View).findViewById<View>(R.id.item_featured_card_subtitle).visibility)

        // A hand-built list: two header cards (only the second has a title), an item with subtext
        // and a drawable image, and an item whose image URL is a route.
        val adapter = ContentAdapter(listOf(ContentHeaderCard(), ContentHeaderCard().apply { title = "Later" },
            ContentItem().apply { subtext = "Lots"; imageUrl = "android.resource://com.cynetor.solarbears/drawable/title_bar_logo" },
            ContentItem().apply { imageUrl = "vn:rvc/food" })) { _, _, _ -> }
        // Binds one holder to position from, then rebinds it to position to, as recycling does; a
        // view left visible by the first bind shows state the second bind did not reset.
        fun rebound(from: Int, to: Int, id: Int): Int {
            val holder = adapter.onCreateViewHolder(screen.findViewById(R.id.content_list), adapter.getItemViewType(from))
            adapter.onBindViewHolder(holder, from)
            adapter.onBindViewHolder(holder, to)
            return holder.itemView.findViewById<View>(id).visibility
        }
        assertEquals("a recycled card shows its title", View.VISIBLE, rebound(0, 1, R.id.item_featured_card_title))
        // Item 3 has no subtext and a route for an image, so binding it after item 2 must hide the
        // subtitle and icon that item 2 showed.
        assertEquals(View.GONE, rebound(2, 3, R.id.item_content_subtitle_textview))
        assertEquals(View.GONE, rebound(2, 3, R.id.item_content_icon))
    }

    @Test
    fun offlineShowsRetry() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // The active network becomes null so the app sees no connection; the original is kept and
        // restored before Retry.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        launch()
        assertTrue(shows("Retry"))
        assertNull(screen.withText("GAME DAY"))

        shadowOf(connectivity).setActiveNetworkInfo(network)
        screen.tap("Retry")
        assertTrue(shows("GAME DAY"))
    }

    @Test
    fun aPageVariantReplacesTheScreen() {
        launch()
        // A long press on the title image opens the variant picker, which lists the variant names
        // in order.
        screen.findViewById<View>(R.id.appbar_title_image).performLongClick()
        AppHost.settle { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Regular season", "Playoffs"), shadowOf(dialog).items.map { it.toString() })

        // Picking the second variant swaps the home document for its variant, so PLAYOFF TICKETS
        // replaces GAME DAY.
        shadowOf(dialog).clickOnItem(1)
        assertTrue(AppHost.settle { screen.withText("PLAYOFF TICKETS") != null && screen.withText("GAME DAY") == null })
    }

    @Test
    fun theDeeplinkManagerOpensContentRoutesOnly() {
        launch()
        val manager = DeeplinkManager()
        val viewModel = activity.contentViewModel
        // didUseIntent tells the manager the intent was already acted on; only false should route.
        fun check(uri: String, didUseIntent: Boolean) = manager.checkForDeeplink(
            activity, Intent(Intent.ACTION_VIEW, Uri.parse(uri)), activity.currentFrag!!, viewModel, viewModel.actionHandler, didUseIntent)

        // An intent already used and an https link must both do nothing: the screen stays on home
        // and no outside activity starts.
        check("vn:subpage/parking", didUseIntent = true)
        check("https://www.solarbears.example", didUseIntent = false)
        AppHost.settle()
        assertTrue(screen.withText("OPENING NIGHT") != null)
        assertNull(shadowOf(activity.application).nextStartedActivity)

        // The same subpage link, not yet used, now opens the parking screen.
        check("vn:subpage/parking", didUseIntent = false)
        assertTrue(shows("LOT A"))
    }
}
