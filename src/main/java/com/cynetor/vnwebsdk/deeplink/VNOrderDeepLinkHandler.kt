/*
 * Turns order deep links into web view screens. handleDeepLink re-checks canHandleDeepLink, maps
 * the exact path to a web path, and builds a DeepLinkConfig with the bearer token and app version.
 * It then starts whatever intent VNNavigationController returns.
 */
package com.cynetor.vnwebsdk.deeplink

import android.content.Context
import android.net.Uri
import android.view.View
import com.cynetor.vnwebsdk.R
import com.cynetor.vnwebsdk.VNNavigationController
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.models.DeepLinkConfig
import com.cynetor.vnwebsdk.protocol.VNDeepLinkable

class VNOrderDeepLinkHandler : VNDeepLinkable {
    override fun canHandleDeepLink(uri: Uri): Boolean {
        // Accepts any path that contains "/order" anywhere, such as "/x/order". A null path gives
        // -1 and so returns false.
        val idx = uri.path?.indexOf("/order") ?: -1
        return idx >= 0
    }

    override fun handleDeepLink(view: View, uri: Uri, context: Context) {
        if(!canHandleDeepLink(uri)) { return }
        // Dispatch uses the exact path. A path accepted above but not listed here, such as
        // "/order/activity/", matches no branch and opens nothing.
        when(uri.path) {
            "/order/activity" -> {
                val config = DeepLinkConfig(
                    path = "/profile/orders",
                    platform = "android",
                    token = CyneTorWeb.getBearerToken(context),
                    appVersion = context.getString(R.string.vn_app_version)
                )
                VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
            }
            "/order/receipt" -> {
                // A receipt link without a uuid parameter returns without opening anything. For
                // example, "/order/receipt?uuid=abc" opens "/orders/abc".
                val uuid = uri.getQueryParameter("uuid") ?: return
                val config = DeepLinkConfig(
                    path = "/orders/$uuid",
                    platform = "android",
                    token = CyneTorWeb.getBearerToken(context),
                    appVersion = context.getString(R.string.vn_app_version)
                )
                VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
            }
            else -> {}
        }
    }
}
