/*
 * Opens web views for deep links under "/rvc". canHandleDeepLink checks the path and the presence
 * of a "pt" query parameter. handleDeepLink resolves pt to a ProductType, then builds a
 * DeepLinkConfig for either the product page or its menu. If VNNavigationController returns a null
 * intent, nothing is started.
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
import com.cynetor.vnwebsdk.types.ProductType
import com.cynetor.vnwebsdk.util.whenAllNotNull

class VNRVCDeepLinkHandler : VNDeepLinkable {
    override fun canHandleDeepLink(uri: Uri): Boolean {
        // Any path that contains "/rvc" passes, which already covers "/rvc/menu". A null path
        // yields -1.
        val idx = uri.path?.indexOfAny(listOf("/rvc", "/rvc/menu")) ?: -1
        // Only the presence of the "pt" name is checked here. A pt value that names no ProductType
        // still passes and is rejected later in handleDeepLink.
        return (idx >= 0) && uri.queryParameterNames.contains("pt")
    }

    override fun handleDeepLink(view: View, uri: Uri, context: Context) {
        if(!canHandleDeepLink(uri)) { return }
        // Upper-casing lets "experience" map to ProductType.EXPERIENCE; a name not in the enum
        // opens nothing.
        val pt = uri.getQueryParameter("pt")?.uppercase()
        val productType = ProductType.values().firstOrNull { it.name == pt } ?: return

        when(uri.path) {
            "/rvc" -> {
                val config = DeepLinkConfig(
                    platform = "android",
                    productType = productType,
                    token = CyneTorWeb.getBearerToken(context),
                    appVersion = context.getString(R.string.vn_app_version)
                )
                VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
            }
            "/rvc/menu" -> {
                // All four parameters are read as nullable strings. The "vid" value is passed on
                // as ticketHold.
                val mid = uri.getQueryParameter("mid")
                val eid = uri.getQueryParameter("eid")
                val iid = uri.getQueryParameter("iid")
                val variantId = uri.getQueryParameter("vid")
                // Only mid is handed to whenAllNotNull. eid, iid and the variant id go into the
                // config as they are and may be null.
                whenAllNotNull(
                    listOf(
                        mid
                    )
                ) {
                    val config = DeepLinkConfig(
                        platform = "android",
                        productType = if(productType == ProductType.EXPERIENCE) ProductType.EXPERIENCE else null,
                        eid = eid,
                        mid = mid,
                        iid = iid,
                        ticketHold = variantId,
                        token = CyneTorWeb.getBearerToken(context),
                        appVersion = context.getString(R.string.vn_app_version)
                    )
                    VNNavigationController.getWebviewIntent(config, context)?.also { context.startActivity(it) }
                }
            }
            else -> {}
        }
    }
}
