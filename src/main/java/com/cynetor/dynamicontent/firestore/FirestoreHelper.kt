/*
 * Looks up screen documents in the fl_content collection by environment and name, and reports the
 * results in one of two ways: to a ScreenManager registered as the success, failure and cancel
 * listener, or, in getDocumentResult, by suspending and passing the snapshot to FirestoreParser.
 * The selected page variant name stored in the instance is appended to the queried name by the
 * tab-index fetchScreen and by getDocumentResult. setSelectedPageVariableDataName must therefore
 * be called before those fetches for a variant to apply. handleUrl sorts a route string into one
 * of these outcomes: open an Uber universal link, return web and PDF links to the caller, navigate
 * through RouteableCoordinator, or pass the route to the view model's action handler.
 */
package com.cynetor.dynamicontent.firestore

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator
import com.cynetor.dynamicontent.extensions.fetch
import com.cynetor.dynamicontent.firestore.model.PageVariantsDocument
import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem
import com.cynetor.dynamicontent.managers.ScreenManager
import com.cynetor.dynamicontent.models.PageVariant
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Holds the suffix added to screen names in queries, and can be replaced later through
 * setSelectedPageVariableDataName.
 */
class FirestoreHelper(private var selectedPageVariantDataName: String = "") {

    fun setSelectedPageVariableDataName(selectedPageVariantDataName: String) {
        this.selectedPageVariantDataName = selectedPageVariantDataName
    }

    @Suppress("DeferredIsResult", "Unused")
    @Deprecated("Not used")
    fun fetchScreens(screenManager: ScreenManager, environment: String) = GlobalScope.async {
        val db = FirebaseFirestore.getInstance()

        screenManager.checkScreenNamesIsInitialized()

        screenManager.fetching = true

        db.collection(COLLECTION_FL_CONTENT)
            .whereEqualTo(FL_META_BASE + WHERE_ENVIRONMENT,  environment)
            .get()
            .addOnSuccessListener(screenManager)
            .addOnFailureListener(screenManager)
            .addOnCanceledListener(screenManager)
    }

    /**
     * Runs on the IO dispatcher. tabIndex must pick an element of screenNames that is a String,
     * because the as-cast throws otherwise.
     */
    suspend fun fetchScreen(tabIndex: Int, screenManager: ScreenManager, version: String, environment: String) {
        withContext(Dispatchers.IO) {
            screenManager.checkScreenNamesIsInitialized()
            screenManager.screenName = screenManager.screenNames[tabIndex] as String
            screenManager.flamelinkVersion = version
            // The version is appended directly with no separator, so screen "home" with version
            // "2" gives "home2".
            val screenKey = screenManager.screenName + version

            screenManager.screenName?.let{
                CrashlyticsHelper.keyLastScreenFetched(it, tabIndex)
                    .keyFlamelinkConfiguration(screenKey, environment)
            }

            // capitalize changes only the first character of each word. joinToString uses ", " as
            // its separator, so removing the commas leaves the spaces in place. For example, "home
            // feed2" becomes "Home, Feed2" and then "Home Feed2". Any comma inside a word is also
            // removed.
            val capitalizedScreenKey = if (!screenKey.contains(" ")) screenKey.capitalize(Locale.ROOT) else screenKey.split(" ").map {word -> word.capitalize(Locale.ROOT)}.joinToString().replace(",", "")
            // Hands the capitalized key plus the variant suffix to the overload below. That
            // overload reports its results only through the screenManager listeners.
            fetchScreen(
                capitalizedScreenKey + selectedPageVariantDataName,
                screenManager,
                environment
            )
        }
    }

    /**
     * Matches name exactly and adds no variant suffix of its own. Callers must pass the complete
     * document name.
     */
    fun fetchScreen(name: String, screenManager: ScreenManager, environment: String) {
        val db = FirebaseFirestore.getInstance()
        db.collection(COLLECTION_FL_CONTENT)
            .whereEqualTo(FL_META_BASE + WHERE_ENVIRONMENT, environment)
            .whereEqualTo("name", name)
            .get()
            .addOnSuccessListener(screenManager)
            .addOnFailureListener(screenManager)
            .addOnCanceledListener(screenManager)
    }

    /**
     * Fetches the pageVariants document and passes its variants to the callback.
     *
     * @param completion: Callback with the variants, or an empty list on failure.
     */
    fun getPageVariants(completion: (ArrayList<PageVariant>) -> Unit) {
        val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

        firestore.collection(COLLECTION_FL_CONTENT).document(PAGE_VARIANTS).get().addOnSuccessListener { documentSnapshot ->
            onPageVariantsSuccess(documentSnapshot, completion)
        }.addOnFailureListener { e ->
            onPageVariantsFailure(e, completion)
        }
    }

    private fun onPageVariantsSuccess(documentSnapshot: DocumentSnapshot, completion: (ArrayList<PageVariant>) -> Unit) {
        // toObject returns null when the document does not exist, and that case also produces an
        // empty list.
        val pageVariantDocument = documentSnapshot.toObject(PageVariantsDocument::class.java)
        val pageVariants = pageVariantDocument?.variants ?: ArrayList()
        completion(pageVariants)
    }

    private fun onPageVariantsFailure(e: Exception, completion: (ArrayList<PageVariant>) -> Unit) {
        Log.e(TAG, "Failed to get PageVariants from Firestore.", e)
        // A failure is reported as an empty list, the same result as a document with no variants,
        // so callers cannot tell the two apart.
        completion(ArrayList())
    }

    /**
     * Fetches the screen documents named name + flamelinkVersion + the selected page variant and
     * picks the matching one.
     *
     * @param name: screen name
     * @return The document selected by the parser, or null when none matches.
     */
    suspend fun getDocumentResult(name: String, environment: String, flamelinkVersion: String): DocumentSnapshot? {
        val db = FirebaseFirestore.getInstance()
        // fetch suspends until the query finishes. A failed query throws out of this function, and
        // a cancelled query cancels the calling coroutine.
        val result = db.collection(COLLECTION_FL_CONTENT)
            .whereEqualTo(FL_META_BASE + WHERE_ENVIRONMENT, environment)
            .whereEqualTo("name", name + flamelinkVersion + selectedPageVariantDataName)
            .get()
            .fetch()

        // The query filters on the full name including the variant suffix. The parser receives the
        // base key and the suffix as separate arguments.
        return FirestoreParser().getDocumentScreen(
            name + flamelinkVersion,
            selectedPageVariantDataName,
            result
        )
    }

    /**
     * Handles preconfigured routes (internal or otherwise).
     *
     * @param url -- The route to either handle in code or launch into another app via an implicit
     * intent.
     */
    fun handleUrl(
        url: String,
        context: Context,
        view: View,
        contentViewModel: ContentViewModel,
        routeItemTitle: String?,
        tabbedWebViewList: List<TabbedWebViewItem>?,
        completion: (Boolean, String) -> Unit = { _, _ -> }) {

        logUrlHandling(url, routeItemTitle)

        when {
            url.contains(ROUTE_UBER) -> {
                routeToUber(context, url)
                completion(true, url)
            }
            // The PDF test is lowercased, so ".PDF" also matches. The "http" test below is
            // case-sensitive.
            url.lowercase(Locale.ROOT).contains(".pdf") -> {
                completion(false, url)
            }
            url.contains("http") -> {
                completion(false, url)
            }
            url.contains(ROUTE_SUBPAGE) -> {
                routeToSubpage(view, contentViewModel, url, routeItemTitle)
                completion(true, url)
            }
            url.contains(ROUTE_TABBED_WEB_VIEW) && tabbedWebViewList != null && tabbedWebViewList.isNotEmpty() -> {
                routeToTabbedWebView(view, contentViewModel, tabbedWebViewList, routeItemTitle)
                completion(true, url)
            }
            else -> {
                contentViewModel.actionHandler.onRouteSelected(url = url)
                completion(true, url)
            }
        }
    }

    /**
     * Determines whether the url is an internal or Uber route.
     *
     * @param url -- The route in question.
     * @return true if the url is a vn: or uber:// route and not an http link, otherwise false.
     */
    fun isRoute(url: String): Boolean {
        // Follows the same rule as handleUrl: a string containing "http" is never a route, even if
        // it also contains "vn:".
        return when {
            url.contains("http") -> {
                false
            }
            else -> {
                url.contains("vn:") || url.contains(ROUTE_UBER)
            }
        }
    }

    private fun routeToSubpage(view: View, contentViewModel: ContentViewModel, url: String, routeItemTitle: String?) {
        // removePrefix strips the prefix only when the url starts with it. For example,
        // "vn:subpage/about" yields page "about", but a url that only contains the prefix further
        // in is passed on unchanged.
        val bundle = bundleOf(
            KEY_PAGE to url.removePrefix(ROUTE_SUBPAGE),
            KEY_TITLE to routeItemTitle
        )

        RouteableCoordinator().start(
            payload = contentViewModel,
            view = view,
            actionID = R.id.action_to_subpage,
            bundle = bundle
        )
    }

    private fun routeToTabbedWebView(view: View, contentViewModel: ContentViewModel, tabbedWebViewList: List<TabbedWebViewItem>?, routeItemTitle: String?) {
        // The title is uppercased using the default locale, and a null title stays null.
        val bundle = bundleOf(KEY_TITLE to routeItemTitle?.uppercase(Locale.getDefault()), KEY_ITEMS to tabbedWebViewList)

        RouteableCoordinator().start(
            payload = contentViewModel,
            view = view,
            actionID = R.id.action_to_tabbed_web_view,
            bundle = bundle
        )
    }

    /**
     * Opens the url through Uber's universal link with an implicit intent.
     */
    private fun routeToUber(context: Context, url: String) {
        val uberBaseUrl = String.format("%s%s", "https://m.uber.com/ul/", url)

        // No chooser is shown. If no installed app handles the link, startActivity throws
        // ActivityNotFoundException.
        ContextCompat.startActivity(context, Intent(
            Intent.ACTION_VIEW,
            Uri.parse(uberBaseUrl)),null)
    }

    /**
     * Logs via Crashlytics when a route is being handled.
     */
    internal fun logUrlHandling(url: String, routeItemTitle: String?) {
        // Both calls go through CrashlyticsHelper's chained API, so a log entry and the latest-url
        // key are recorded before any routing.
        CrashlyticsHelper
            .log("FirestoreHelper: handleUrl()")
            .keyLatestUrlHandleAttempt(url, routeItemTitle)
    }

    companion object {
        /**
         * Call this before any other use of the default Firestore instance, because Firestore
         * rejects settings changes after it has started.
         */
        fun setFirestorePersitence(shouldEnable: Boolean) {
            val db = FirebaseFirestore.getInstance()
            val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(shouldEnable)
                .build()
            db.setFirestoreSettings(settings)
        }

    }
}

// Configurable Firestore values
private const val COLLECTION_FL_CONTENT = "fl_content"
/**
 * Combined with WHERE_ENVIRONMENT it forms the field path "_fl_meta_.env", a field nested inside
 * the meta map.
 */
private const val FL_META_BASE = "_fl_meta_."
private const val WHERE_ENVIRONMENT = "env"
private const val PAGE_VARIANTS = "pageVariants"
private const val KEY_TITLE = "title"
private const val KEY_ITEMS = "items"
private const val KEY_PAGE = "page"
/**
 * The route prefixes are matched with contains rather than startsWith, so they can appear anywhere
 * in the url.
 */
private const val ROUTE_UBER = "uber://"
private const val ROUTE_SUBPAGE = "vn:subpage/"
/**
 * Any url containing this text matches, whatever follows it.
 */
private const val ROUTE_TABBED_WEB_VIEW = "vn:tabbed"
private const val TAG = "FirestoreHelper"
