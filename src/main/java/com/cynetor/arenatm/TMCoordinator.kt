/*
 * Logs a breadcrumb, then navigates the NavController that owns the given view to the tm_flow
 * destination.
 */
package com.cynetor.arenatm

import android.view.View
import androidx.navigation.Navigation
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

class TMCoordinator() {

    fun launchTickets(view: View) {
        CrashlyticsHelper.log("TMCoordinator: launchTickets()")
        Navigation.findNavController(view).navigate(R.id.tm_flow)
    }
}
