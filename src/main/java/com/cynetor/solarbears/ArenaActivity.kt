/*
 * Hosts the app's content screens on top of MainActivity and routes deeplinks, standalone tabs and
 * ticket navigation through one lazily built ArenaActionHandler. The same handler goes to the
 * ticketing view model, the content view model factory and the deeplink manager. Incoming intents
 * pass through handleIntent: the current fragment is checked for deeplinks first, then ACTION_VIEW
 * URLs containing the deeplink scheme go to the handler. Standalone routes from the base class go
 * to a webview when they contain "http" and to the handler otherwise. Several steps locate the
 * visible view from contentViewModel's current menu id.
 */
package com.cynetor.solarbears

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.cynetor.arenatm.TMViewModel
import com.cynetor.arenatm.TMViewModelFactory
import com.cynetor.arenatm.interfaces.TMRouteDelegate
import com.cynetor.dynamicontent.ContentViewModelFactory
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.solarbears.helpers.ArenaActionHandler
import com.cynetor.vnwebsdk.CyneTorWeb

class ArenaActivity : MainActivity(), TMRouteDelegate {

    /**
     * Lazy, so the string resource and the activity context are read on first use, not during
     * construction.
     */
    private val actionHandler by lazy {
        ArenaActionHandler(this, this, getString(R.string.dyc_deeplink_scheme))
    }

    /**
     * The first access creates the view model through the factory with the shared action handler;
     * later accesses in this activity scope get the same instance from ViewModelProvider.
     */
    private val tmViewModel by lazy {
        val factory = TMViewModelFactory(this, actionHandler)
        ViewModelProvider(this, factory).get(TMViewModel::class.java)
    }

    private val contentViewModelFactory by lazy {
        ContentViewModelFactory(this, null, null, actionHandler)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set on every creation, so a recreated activity shows the title bar logo again.
        contentViewModel.screenManager.headerImageDrawable =
            ContextCompat.getDrawable(this, R.drawable.title_bar_logo)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the analytics handler is handed over again after each return to
        // the foreground.
        tmViewModel.setAnalytics(actionHandler)
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)

        // With no current fragment there is no view to check, so the deeplink step is skipped and
        // only the ACTION_VIEW branch below can act.
        currentFrag?.let {
            checkForDeeplink(it, intent)
        }

        val action = intent?.action
        if (action == Intent.ACTION_VIEW) {
            val data = intent.data
            data?.let {
                val url = it.toString()

                // This is a substring test, so the scheme text can appear anywhere in the URL, not
                // only as its prefix.
                if (url.contains(getString(R.string.dyc_deeplink_scheme))) {
                    actionHandler.onRouteSelected(url)
                }
            }
        }
    }

    override fun checkForDeeplink(view: View, intent: Intent?) {
        super.checkForDeeplink(view, intent)

        // A null intent is logged and stops here, so the deeplink manager never receives null.
        if (intent == null) {
            CrashlyticsHelper.log("Intent is null.")

            return
        }

        contentViewModel.deeplinkManager.checkForDeeplink(
            this,
            intent,
            view,
            contentViewModel,
            actionHandler,
            didUseIntent
        )
    }

    override fun onStandaloneComponentParsed(standaloneRoute: String) {
        super.onStandaloneComponentParsed(standaloneRoute)

        if (standaloneRoute.contains("http")) {
            handleStandaloneWebTab(standaloneRoute)
        } else {
            handleStandaloneNativeTab(standaloneRoute)
        }
    }

    private fun handleStandaloneNativeTab(route: String) {
        actionHandler.onRouteSelected(route)
    }

    private fun handleStandaloneWebTab(route: String) {
        val screenNames = resources.getStringArray(R.array.screen_name_list)
        // Example: with 3 screen names, tab indices 0 to 2 open the webview and index 3 only logs.
        if (screenNames.indices.contains(currentTabIndex)) {
            val page = screenNames[currentTabIndex]

            RouteableCoordinator().startWebview(
                contentViewModel,
                currentView,
                page,
                route,
                false
            )
        } else {
            Log.d(TAG, "Screen name list only has ${screenNames.size} entries and attempted to get index $currentTabIndex")
        }
    }

    override fun initializeCyneTorSdk() {
        super.initializeCyneTorSdk()

        // Runs after the base SDK setup and before completeInitialize, keeping this order of setup
        // steps.
        CyneTorWeb.initialize(ORDER_NEXT_INSTANCE)

        completeInitialize()
    }

    override fun toTickets() {
        // Pushes the current menu id before navigating, so back navigation can return to this tab.
        incrementBackStack()

        tmViewModel.toTickets(currentView)
    }

    private val currentView: View
        get() {
            // A null menu id becomes key -1, and a missing destination becomes view id -1.
            val index = contentViewModel.currentMenuId ?: -1

            return findViewById(startDestinations[index] ?: -1)
        }

    private fun incrementBackStack() {
        contentViewModel.addCurrentMenuIdToBackstack()
    }

    override val factory: ContentViewModelFactory
        get() = contentViewModelFactory
}

private const val ORDER_NEXT_INSTANCE = "solarbears"

private const val TAG = "ArenaActivity"
