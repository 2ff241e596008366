/*
 * Tests the content rules against the fl_content collection: FirestoreParser's section and header
 * parsing and its variant lookup, fetching a screen by name with a selected variant, the branch
 * order of FirestoreHelper.handleUrl and isRoute, and the capitalising of screen names. The view
 * model's action handler records each routed URL in routed, so tests can check what handleUrl
 * passed on.
 */
package com.cynetor.dynamicontent.firestore

import android.view.View
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.cynetor.dynamicontent.ContentConfiguration
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.utils.Connectivity
import com.cynetor.solarbears.AppHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirestoreRulesTest {
    /**
     * Every query here filters this collection by the env meta field and by name.
     */
    private val content = FirebaseFirestore.getInstance().collection("fl_content")

    private val routed = mutableListOf<String>()
    private val viewModel = ContentViewModel(Connectivity(), ContentConfiguration("production", ""), object : DCActionHandler {
        override fun onRouteSelected(url: String) {
            routed += url
        }

        override fun onAnalyticsEvent(eventName: String, metadata: Map<String, Any>?) {}
    })

    /**
     * get().result reads the Task's result at once, so it holds only when the Task has already
     * completed; an unfinished Task throws.
     */
    private fun query(name: String): QuerySnapshot =
        content.whereEqualTo("_fl_meta_.env", "production").whereEqualTo("name", name).get().result

    @Test
    fun theParserKeepsEnabledItemsAndMatchesNamesWithTheVariant() {
        val parser = FirestoreParser()
        val home = query("Home").documents.single()

        // Disabled items are dropped (Last Season Recap is missing and five remain), and a section
        // whose items value is an empty string gets a null list, not an empty one.
        val sections = parser.parseContentItemList(home)!!
        assertEquals(listOf("Game Day", "Contact", "Coming Soon"), sections.map { it.sectionTitle })
        assertFalse(sections[0].itemList!!.any { it.title == "Last Season Recap" })
        assertEquals(5, sections[0].itemList!!.size)
        assertNull("an empty-string items value", sections[2].itemList)
        assertEquals(2, parser.parseContentHeader(home, "").headerCards.size)

        val all = content.get().result
        // The lower-case name and the variant find the joined document name, so home with playoffs
        // gives HomePlayoffs; an unknown variant gives null rather than the base screen.
        assertEquals("HomePlayoffs", parser.getDocumentScreen("home", "playoffs", all)?.get("name"))
        assertNull(parser.getDocumentScreen("home", "finals", all))
    }

    @Test
    fun aScreenByNameIsFetchedWithTheSelectedVariant() {
        viewModel.firestoreHelper.setSelectedPageVariableDataName("Playoffs")
        // Runs off the main thread so settle can keep idling the main looper until the fetch
        // completes.
        val fetch = GlobalScope.async(Dispatchers.IO) { viewModel.fetchScreenByName("Home") }
        assertTrue(AppHost.settle { fetch.isCompleted })
        assertEquals("HomePlayoffs", viewModel.screenDocument?.get("name"))
    }

    @Test
    fun handleUrlTriesItsBranchesInOrder() {
        val context = AppHost.launch().get()
        fun handled(url: String): Boolean {
            var result: Boolean? = null
            // The callback must run before handleUrl returns, or result!! throws.
            FirestoreHelper().handleUrl(url, context, View(context), viewModel, null, emptyList()) { handled, _ -> result = handled }
            return result!!
        }

        // The ride link holds an https URL inside yet counts as handled; the PDF link and the
        // subpage whose name holds https both give false, so the http branch comes before the
        // subpage one.
        assertTrue("uber before http", handled("uber://?pickup=https://arena.example"))
        assertFalse(handled("https://arena.example/Bag.PDF"))
        assertFalse("http before a subpage", handled("vn:subpage/https://x"))
        assertTrue("a tabbed route without items is routed", handled("vn:tabbed"))
        // The tabbed route is the only URL passed on to the action handler.
        assertEquals(listOf("vn:tabbed"), routed)

        val helper = FirestoreHelper()
        assertTrue(helper.isRoute("vn:tickets"))
        assertTrue(helper.isRoute("uber://?action=setPickup"))
        // Only a URL that starts with a route scheme counts; vn: inside an https URL, or another
        // scheme, does not.
        assertFalse(helper.isRoute("https://arena.example/vn:tickets"))
        assertFalse(helper.isRoute("solarbears:tickets"))
    }

    @Test
    fun aMultiWordScreenNameIsCapitalisedWordByWord() {
        AppHost.launch()
        // A lower-case two-word name; fetchScreen(0) must fetch the document named Arena Info.
        viewModel.screenManager.screenNames = listOf("arena info")

        runBlocking { viewModel.fetchScreen(0) }
        // The screen value is set after the fetch, so the test waits for it.
        assertTrue(AppHost.settle { viewModel.screenManager.screen.value != null })
        assertEquals("Arena Info", viewModel.screenManager.screen.value!!.second?.get("name"))
    }
}
