package com.cynetor.vnwebsdk

import android.content.Context
import android.net.Uri
import android.view.View
import com.cynetor.vnwebsdk.deeplink.VNOrderDeepLinkHandler
import com.cynetor.vnwebsdk.deeplink.VNRVCDeepLinkHandler
import com.cynetor.vnwebsdk.deeplink.VNWalletDeepLinkHandler
import com.cynetor.vnwebsdk.models.User
import com.cynetor.vnwebsdk.protocol.VNAnalyticsInterface
import com.cynetor.vnwebsdk.protocol.VNDeepLinkable
import com.cynetor.vnwebsdk.util.PrivateKeyUtil

/**
 * The interface used to manage settings throughout the Web app.
 *
 */
object CyneTorWeb : VNDeepLinkable {

    var currentUser: User? = null
        private set
    var currentDomain: String? = null
        private set
    var signedJWT: String? = null
    var analyticsListeners: MutableList<VNAnalyticsInterface>? = mutableListOf()

    private var deepLinkableListeners = mutableSetOf<VNDeepLinkable>(
        VNRVCDeepLinkHandler(),
        VNOrderDeepLinkHandler(),
        VNWalletDeepLinkHandler()
    )

    /**
     * Configures the SDK domain for the given organization.
     *
     * @param org [String] Organization name.
     *
     */
    fun initialize(org: String) {
        currentDomain = "https://${org}.storefront.example/websdk"
    }

    /**
     * Configures the SDK domain for the given organization and environment.
     *
     * @param org [String] Organization name.
     * @param env [String] Environment name.
     *
     */
    fun initialize(org: String, env: String) {
        currentDomain = "https://${org}-${env}.storefront.example/websdk"
    }

    /**
     * Configures the SDK domain from a full domain name.
     *
     * @param domain [String] Full Domain to be used.
     *
     */
    fun initializeWithFullDomainName(domain: String) {
        currentDomain = "${domain}/websdk"
    }

    /**
     * Used to notify the SDK that a user has successfully been logged in.
     *
     * @param user [User] The User object containing the user information.
     *                    See [User].
     */
    fun setUser(user: User) {
        currentUser = user
    }

    /**
     * Used to notify the SDK that user has been logged out.
     */
    fun userLogout() {
        currentUser = null
    }

    /**
     * Configure a delegate to track analytics interactions.
     *
     * @param  analytics [VNAnalyticsInterface] A VNAnalyticsInterface delegate.
     */
    fun configureAnalytics(analytics: VNAnalyticsInterface) {
        analyticsListeners?.add(analytics)
    }

    internal fun getBearerToken(context: Context): String? {

        // Sources are tried in fixed order: asset name, then key string, then signedJWT. The first
        // one set wins even if it yields null. A null user always gets null.
        if (currentUser != null) {

            privateKeyAssetName?.also {
                return PrivateKeyUtil.getSignedJWTFromAssets(it, context)
            }

            privateKeyString?.also {
                return PrivateKeyUtil.getSignedJWTFromString(it, context)
            }

            signedJWT?.also {
                return it
            }
        }
        return null
    }

    override fun canHandleDeepLink(uri: Uri) = uri.host == "vn"
            && deepLinkableListeners.any {
        it.canHandleDeepLink(uri)
    }

    override fun handleDeepLink(
        view: View,
        uri: Uri,
        context: Context
    ) {
        // The set keeps insertion order, so when several handlers accept a uri the first of RVC,
        // Order and Wallet handles it. If none accepts, nothing happens. The "vn" host is not
        // rechecked here.
        deepLinkableListeners
            .firstOrNull {
                it.canHandleDeepLink(uri)
            }?.also {
                it.handleDeepLink(view, uri, context)
            }
    }

    var privateKeyAssetName: String? = null
    var privateKeyString: String? = null
}
