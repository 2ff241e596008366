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
        // True when "/rvc" occurs anywhere in the path and a "pt" query parameter is present, even
        // an empty one.
        val idx = uri.path?.indexOfAny(listOf("/rvc", "/rvc/menu"))
        return (idx!! >= 0) && uri.queryParameterNames.contains("pt")
    }

    override fun handleDeepLink(view: View, uri: Uri, context: Context) {
        if(!canHandleDeepLink(uri)) { return }
        // Upper-casing lets "experience" map to ProductType.EXPERIENCE; valueOf throws
        // IllegalArgumentException for any name not in the enum.
        val pt = uri.getQueryParameter("pt")?.uppercase()
        val productType = ProductType.valueOf(pt!!)

        // Exact path match; other paths containing "/rvc" open nothing.
        when(uri.path) {
            "/rvc" -> {
                val config = DeepLinkConfig(
                    platform = "android",
                    productType = productType,
                    token = CyneTorWeb.getBearerToken(context),
                    appVersion = context.getString(R.string.vn_app_version)
                )
                context.startActivity(VNNavigationController.getWebviewIntent(config, context))
            }
            "/rvc/menu" -> {
                val mid = uri.getQueryParameter("mid")
                val eid = uri.getQueryParameter("eid")
                val iid = uri.getQueryParameter("iid")
                val variantId = uri.getQueryParameter("iid")
                // Only mid is in the guarded list, so eid, iid and variantId may still be null in
                // the config.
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
                    context.startActivity(VNNavigationController.getWebviewIntent(config, context))
                }
            }
            else -> {}
        }
    }
}
