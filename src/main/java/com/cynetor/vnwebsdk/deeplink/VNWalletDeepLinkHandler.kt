/*
 * Routes wallet deep links to web view pages. handleDeepLink first tries two links identified by
 * an exact path-plus-query string and returns once one of them starts. Otherwise it matches the
 * bare path against the remaining constants. Each match builds a DeepLinkConfig with the bearer
 * token and app version, and starts the intent from VNNavigationController when one is returned.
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

private const val WALLET_PATH = "/wallet"
/**
 * Compared as a whole against "path?query" rebuilt from the Uri. The parameter must therefore
 * appear alone and be spelled exactly like this.
 */
private const val WALLET_PAYMENTS = "/wallet?showPayments=1"
private const val WALLET_BADGE = "/wallet?showBadge=1"
private const val WALLET_SCAN_AND_PAY = "/wallet/scan-and-pay"
private const val WALLET_BENEFITS_AND_REWARDS = "/wallet/virtual-currency/awards-rules"
private const val WALLET_ACTIVITY = "/wallet/virtual-currency/activity"
private const val WALLET_MY_INFO = "/wallet/profile/settings"
private const val WALLET_SEND_VIRTUAL_CURRENCY = "/wallet/virtual-currency/transfer"

class VNWalletDeepLinkHandler : VNDeepLinkable {
    override fun canHandleDeepLink(uri: Uri): Boolean {
        // Any path containing "/wallet" is accepted, and a null path gives -1. Paths accepted here
        // that match no constant below open nothing.
        val idx = uri.path?.indexOf("/wallet") ?: -1
        return idx >= 0
    }

    override fun handleDeepLink(view: View, uri: Uri, context: Context) {
        if(!canHandleDeepLink(uri)) {
            return
        }

        // The query check runs only when a query exists, so a plain "/wallet" goes straight to the
        // path switch.
        if(uri.query != null) {
            // The rebuilt string must equal a constant exactly. For example,
            // "/wallet?showPayments=1&x=2" misses here and falls to the path switch, where the
            // path "/wallet" opens the plain wallet page.
            when ("${uri.path}?${uri.query}") {
                WALLET_PAYMENTS -> {
                    val config = DeepLinkConfig(
                        path = WALLET_PAYMENTS,
                        platform = "android",
                        token = CyneTorWeb.getBearerToken(context),
                        appVersion = context.getString(R.string.vn_app_version)
                    )
                    VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
                    // This return is needed: the path of this link is "/wallet", which would also
                    // match WALLET_PATH below and start a second activity.
                    return
                }
                WALLET_BADGE -> {
                    val config = DeepLinkConfig(
                        path = WALLET_BADGE,
                        platform = "android",
                        token = CyneTorWeb.getBearerToken(context),
                        appVersion = context.getString(R.string.vn_app_version)
                    )
                    VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
                    // Same reason as for payments: without this return, the "/wallet" path branch
                    // would start another page.
                    return
                }
                else -> {}
            }
        }

        // Matching is on the exact path and ignores any query that missed the branches above. So
        // "/wallet/scan-and-pay?x=1" still opens scan-and-pay.
        when(uri.path) {
            WALLET_SCAN_AND_PAY -> {
                val config = DeepLinkConfig(
                    path = WALLET_SCAN_AND_PAY,
                    platform = "android",
                    token = CyneTorWeb.getBearerToken(context),
                    appVersion = context.getString(R.string.vn_app_version)
                )
                VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
            }
            WALLET_PATH -> {
                val config = DeepLinkConfig(
                    path = WALLET_PATH,
                    platform = "android",
                    token = CyneTorWeb.getBearerToken(context),
                    appVersion = context.getString(R.string.vn_app_version)
                )
                VNNavigationController.getWebviewIntent(config, context)?.let {
                    context.startActivity(it)
                }
            }
            WALLET_BENEFITS_AND_REWARDS -> {
                val config = DeepLinkConfig(
                    path = WALLET_BENEFITS_AND_REWARDS,
                    platform = "android",
                    token = CyneTorWeb.getBearerToken(context),
                    appVersion = context.getString(R.string.vn_app_version)
                )
                VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
            }
            WALLET_ACTIVITY -> {
                val config = DeepLinkConfig(
                    path = WALLET_ACTIVITY,
                    platform = "android",
                    token = CyneTorWeb.getBearerToken(context),
                    appVersion = context.getString(R.string.vn_app_version)
                )
                VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
            }
            WALLET_MY_INFO -> {
                val config = DeepLinkConfig(
                    path = "/profile/settings",
                    platform = "android",
                    token = CyneTorWeb.getBearerToken(context),
                    appVersion = context.getString(R.string.vn_app_version)
                )
                VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
            }
            WALLET_SEND_VIRTUAL_CURRENCY -> {
                val config = DeepLinkConfig(
                    path = WALLET_SEND_VIRTUAL_CURRENCY,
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
