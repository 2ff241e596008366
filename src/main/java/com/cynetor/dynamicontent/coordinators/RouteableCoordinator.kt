/*
 * Moves between screens through the navigation graph of the host that contains a given view. The
 * web view route packs its title, address and back-arrow flag into the arguments WebTabsFragment
 * reads.
 */
package com.cynetor.dynamicontent.coordinators

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.ui.fragments.WebTabsFragment
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

class RouteableCoordinator {

    /**
     * The view model is only read for the breadcrumb. The view locates the NavController, and
     * navigate throws if actionID is not reachable from the current destination.
     */
    fun start(payload: ContentViewModel, view: View, actionID: Int, bundle: Bundle) {
        CrashlyticsHelper.log("RouteableCoordinator: start() menu ${payload.currentMenuId}")
        Navigation.findNavController(view).navigate(actionID, bundle)
    }

    /** Opens [url] in the web view destination, with a back arrow when [showBackButton]. */
    fun startWebview(payload: ContentViewModel, view: View, title: String, url: String, showBackButton: Boolean) {
        start(
            payload,
            view,
            R.id.action_to_webview,
            bundleOf(
                WebTabsFragment.ARG_TITLE to title,
                WebTabsFragment.ARG_URL to url,
                WebTabsFragment.ARG_SHOW_BACK to showBackButton
            )
        )
    }
}
