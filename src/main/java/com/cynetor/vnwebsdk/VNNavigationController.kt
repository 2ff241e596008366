package com.cynetor.vnwebsdk

import android.content.Context
import android.content.Intent
import android.util.Log
import com.cynetor.vnwebsdk.models.DeepLinkConfig
import com.cynetor.vnwebsdk.protocol.VNNavigationControllerInterface
import com.cynetor.vnwebsdk.types.ProductType
import com.cynetor.vnwebsdk.types.ServiceType
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private const val TAG = "VNNavigationController"

/**
 * The interface used to manage navigation throughout the Web app.
 *
 */
object VNNavigationController {

    /**
     * Nullable so the whole list can be dropped; every use goes through ?. so adds and callbacks
     * become no-ops while it is null. Listeners are never removed in this file.
     */
    internal var navigationListeners: MutableList<VNNavigationControllerInterface>? = mutableListOf()


    /**
     * Used to register a navigation listener that will call it's methods after a navigation action occurs
     *
     * @param navListener [VNNavigationControllerInterface] The navigation listener that will receive call backs.
     */
    fun addNavigationListener(navListener: VNNavigationControllerInterface) {
        // Not deduplicated: adding the same listener twice makes it receive vnFinish twice per
        // back press.
        navigationListeners?.add(navListener)
    }


    /**
     * Shows FNB selector page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showFnB(context: Context) {
        // All navigation methods share this shape: an eleven-argument positional DeepLinkConfig
        // whose order must match its constructor, the platform fixed to "android", the current
        // user and a bearer token produced anew on every call, then an activity start only when
        // getWebviewIntent returns an intent.
        getWebviewIntent(DeepLinkConfig(
            ProductType.FOOD,
            null,
            null,
            null,
            null,
            null,
            CyneTorWeb.currentUser,
            null,
            "android",
            CyneTorWeb.getBearerToken(context),
            context.getString(R.string.vn_app_version)

        ), context)?.also { context.startActivity(it) }
    }

    /**
     * Navigates to FNB page with the given service type
     *
     * @param serviceType [ServiceType] The service type.
     * @param context [Context] The current Activity calling this method.
     */
    fun showFnB(serviceType: ServiceType, context: Context) {
        // Same as the selector call but with serviceType in the second slot.
        getWebviewIntent(DeepLinkConfig(
            ProductType.FOOD,
            serviceType,
            null,
            null,
                null,
                null,
                CyneTorWeb.currentUser,
            null,
            "android",
            CyneTorWeb.getBearerToken(context),
            context.getString(R.string.vn_app_version)

                ), context)?.also { context.startActivity(it) }
    }

    /**
     * Shows Merchandise selector page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showMerchandise(context: Context) {
        getWebviewIntent(DeepLinkConfig(
            ProductType.MERCHANDISE,
            null,
            null,
            null,
                null,
                null,
                CyneTorWeb.currentUser,
            null,
            "android",
            CyneTorWeb.getBearerToken(context),
            context.getString(R.string.vn_app_version)

                ), context)?.also { context.startActivity(it) }
    }

    /**
     * Shows Experiences selector page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showExperiences(context: Context) {
        getWebviewIntent(DeepLinkConfig(
            ProductType.EXPERIENCE,
            null,
            null,
            null,
                null,
                null,
                CyneTorWeb.currentUser,
            null,
            "android",
            CyneTorWeb.getBearerToken(context),
            context.getString(R.string.vn_app_version)

                ), context)?.also { context.startActivity(it) }
    }

    /**
     * Navigates to FNB menu page with the given MenuId
     *
     * @param menuId [String]   The menu Id.
     * @param context [Context] The current Activity calling this method.
     */
    fun showFnBMenu(menuId: String, context: Context) {
        // Product type stays null here; only the menu id is set.
        getWebviewIntent(DeepLinkConfig(
                null,
                null,
                null,
                menuId,
                null,
                null,
                CyneTorWeb.currentUser,
                null,
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

        ), context)?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Merchandise menu page with the given MenuId
     *
     * @param menuId [String]   The menu Id.
     * @param context [Context] The current Activity calling this method.
     */
    fun showMerchandiseMenu(menuId: String, context: Context) {
        getWebviewIntent(DeepLinkConfig(
                null,
                null,
                null,
                menuId,
                null,
                null,
                CyneTorWeb.currentUser,
                null,
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

        ), context)?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Experiences menu page with the given MenuId and EventId
     *
     * @param menuId [String]   The menu Id.
     * @param eventId [String]   The event Id.
     * @param context [Context] The current Activity calling this method.
     */
    fun showExperienceMenu(menuId: String, eventId: String?, context: Context) {
        // eventId may be null and is passed through as is.
        getWebviewIntent(DeepLinkConfig(
                ProductType.EXPERIENCE,
                null,
                eventId,
                menuId,
                null,
                null,
                CyneTorWeb.currentUser,
                null,
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

        ), context)?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Experiences page with the given MenuId, ItemId, EventId and VariantId
     *
     * @param menuId [String]   The menu Id.
     * @param itemId    [String]    The item Id.
     * @param eventId    [String]   The event Id.
     * @param variantId    [String]   The variant Id.
     * @param context [Context] The current Activity calling this method.
     */
    fun showExperienceDetails(menuId: String, itemId: String, eventId: String?, variantId: String?, context: Context) {
        // menuId and itemId are always set; eventId and variantId may be null.
        getWebviewIntent(DeepLinkConfig(
                ProductType.EXPERIENCE,
                null,
                eventId,
                menuId,
                itemId,
                variantId,
                CyneTorWeb.currentUser,
                null,
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

        ), context)?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Wallet page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showWallet(context: Context) {
        // Route pages leave every product field null and pass a path in the eighth slot instead.
        getWebviewIntent(DeepLinkConfig(
            null,
            null,
            null,
            null,
                null,
                null,
                CyneTorWeb.currentUser,
            "/wallet",
            "android",
            CyneTorWeb.getBearerToken(context),
            context.getString(R.string.vn_app_version)
                ), context)?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Wallet Virtual CUrrency Activity page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showVirtualCurrencyActivity(context: Context) {
        getWebviewIntent(
            DeepLinkConfig(
                null,
                null,
                null,
                null,
                null,
                null,
                CyneTorWeb.currentUser,
                "/wallet/virtual-currency/activity",
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

            ), context
        )?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Order page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showOrderHistory(context: Context) {
        getWebviewIntent(DeepLinkConfig(
            null,
            null,
            null,
            null,
                null,
                null,
                CyneTorWeb.currentUser,
            "/profile/orders",
            "android",
            CyneTorWeb.getBearerToken(context),
            context.getString(R.string.vn_app_version)

        ), context)?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Order Receipt page
     *
     * @param receiptId [String] receipt identifier for an order.
     * @param context [Context] The current Activity calling this method.
     */
    fun showOrderReceipt(receiptId: String, context: Context) {
        // receiptId is spliced into the path without encoding, so "123" gives "/orders/123".
        getWebviewIntent(
            DeepLinkConfig(
                null,
                null,
                null,
                null,
                null,
                null,
                CyneTorWeb.currentUser,
                "/orders/${receiptId}",
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

            ), context
        )?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Send Virtual Currency Activity page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showSendVirtualCurrency(context: Context) {
        getWebviewIntent(
            DeepLinkConfig(
                null,
                null,
                null,
                null,
                null,
                null,
                CyneTorWeb.currentUser,
                "/wallet/virtual-currency/transfer",
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

            ), context
        )?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Send Benefits and Rewards Activity page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showBenefitsAndRewards(context: Context) {
        getWebviewIntent(
            DeepLinkConfig(
                null,
                null,
                null,
                null,
                null,
                null,
                CyneTorWeb.currentUser,
                "/wallet/virtual-currency/awards-rules",
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

            ), context
        )?.also { context.startActivity(it) }
    }

    /**
     * Navigates to My Info Activity page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showMyInfo(context: Context) {
        getWebviewIntent(
            DeepLinkConfig(
                null,
                null,
                null,
                null,
                null,
                null,
                CyneTorWeb.currentUser,
                "/profile/settings",
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

            ), context
        )?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Payments Activity page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showPayments(context: Context) {
        // The query string is carried inside the path value itself.
        getWebviewIntent(
            DeepLinkConfig(
                null,
                null,
                null,
                null,
                null,
                null,
                CyneTorWeb.currentUser,
                "/wallet?showPayments=1",
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

            ), context
        )?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Badge Showing Activity page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showBadge(context: Context) {
        getWebviewIntent(
            DeepLinkConfig(
                null,
                null,
                null,
                null,
                null,
                null,
                CyneTorWeb.currentUser,
                "/wallet?showBadge=1",
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

            ), context
        )?.also { context.startActivity(it) }
    }

    /**
     * Navigates to Scan and Pay Activity page
     *
     * @param context [Context] The current Activity calling this method.
     */
    fun showScanAndPay(context: Context) {
        getWebviewIntent(
            DeepLinkConfig(
                null,
                null,
                null,
                null,
                null,
                null,
                CyneTorWeb.currentUser,
                "/wallet/scan-and-pay",
                "android",
                CyneTorWeb.getBearerToken(context),
                context.getString(R.string.vn_app_version)

            ), context
        )?.also { context.startActivity(it) }
    }


    // Builds the web view intent; returns null when a logged-in user has no bearer token.
    internal fun getWebviewIntent(deepLinkConfig: DeepLinkConfig, context: Context): Intent? {

        // Only a non-null user is checked. A null user, as userLogout leaves it, or one with an
        // empty id gets an intent even without a token.
        CyneTorWeb.currentUser?.also {
            // getBearerToken returns null when none of privateKeyAssetName, privateKeyString or
            // signedJWT is set, or when the chosen source yields null, so such a signed-in user is
            // stopped here.
            if (it.id != "" && deepLinkConfig.token == null) {
                Log.e(TAG, "Signed JWT not present or creation failed. Please visit https://sdk-docs.example/android-2/quick-start-guide/ for more information.")
                // Callers chain ?.also, so a null here means no activity starts and this log line
                // is the only trace.
                return null
            }
        }

        // The whole config travels as one JSON string under paramExtraId; whoever reads it must
        // decode it with the same kotlinx serializer.
        return Intent(context, VNWebViewActivity::class.java).apply {
            putExtra(VNWebViewActivity.paramExtraId, Json.encodeToString(deepLinkConfig))
        }
    }
}
