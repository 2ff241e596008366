/*
 * Turns route strings and analytics events coming from the content, ticketing and web SDKs into
 * screen navigation, system intents or analytics calls. onRouteSelected parses a route as a URI,
 * picks a handler by scheme, splits the rest on "/" and dispatches on the first segment to helpers
 * that call VNNavigationController, tmRouteDelegate or launch dial, SMS and mail intents. Routes
 * that cannot be parsed or matched show an alert dialog. Analytics events are sent to Firebase and
 * Localytics, with page views also recorded as screens. A successful login copies the member into
 * the web SDK user and into both analytics user profiles.
 */
package com.cynetor.solarbears.helpers

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.localytics.android.Localytics
import com.cynetor.arenatm.TMMember
import com.cynetor.arenatm.interfaces.TMAnalytics
import com.cynetor.arenatm.interfaces.TMRouteDelegate
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.solarbears.R
import com.cynetor.vnwebsdk.VNNavigationController
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.models.User
import java.net.URI
import java.net.URISyntaxException

/**
 * One instance serves as both the content SDK's action handler and the ticketing SDK's analytics
 * listener, so routes, events and login callbacks all go through the same context and Firebase
 * instance.
 */
class ArenaActionHandler(
    private val context: Context,
    private val tmRouteDelegate: TMRouteDelegate,
    private val deepLinkScheme: String = String()
) : DCActionHandler, TMAnalytics {

    /**
     * Obtained once at construction and shared by trackPageView, track and setFirebaseUser.
     */
    private val firebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(context)

    //region Analytics Implementation
    override fun onAnalyticsEvent(eventName: String, metadata: Map<String, Any>?) {
        // Page views are recorded twice: once as a screen here, then again as an ordinary event by
        // track below, because track runs for every event name.
        when (eventName) {
            PAGE_VIEW -> trackPageView(metadata)
        }

        track(eventName, metadata)
    }
    //endregion

    //region Dynamicontent Implementation
    override fun onRouteSelected(route: String) {
        // A malformed route shows the generic alert and stops before any dispatch.
        val url = try {
            URI(route)
        } catch (e: URISyntaxException) {
            unhandledRoute(route)
            return
        }
        val uriRoute: String = url.schemeSpecificPart
        val scheme: String? = url.scheme

        // VN is checked first, so a deepLinkScheme equal to it would never reach handleDeepLink.
        when (scheme) {
            VN -> handleVNRoute(uriRoute)
            deepLinkScheme -> handleDeepLink(uriRoute)
            else -> unhandledRoute(route)
        }
    }

    /**
     * Example: "experience-details/12/34" splits into ["experience-details", "12", "34"]; the
     * first part selects the branch and ["12", "34"] are passed as arguments.
     */
    private fun handleVNRoute(routePath: String) {
        val routeParts = routePath.split("/")
        if (isEmptyRoute(routeParts)) return

        // Remove the route's prefix.
        val routeArguments = routeParts.drop(1)

        // Unknown first segments fall through silently here, whereas handleDeepLink shows an alert
        // for them.
        when (routeParts.first()) {
            EXP_DETAILS -> toExperienceDetails(routeArguments)
            TICKETS -> toTickets()
            ORDERS -> toOrders()
            WALLET -> toWallet()
            RVC -> handleRVC(routeArguments)
            // CALL, TEXT and EMAIL use only the first argument, e.g. "vn:call/12345" dials
            // "12345".
            CALL -> makeCall(routeArguments.first())
            MAPS -> toMap()
            FOOD_MENU -> toFoodMenu(routeArguments)
            TEXT -> sendText(routeArguments.first())
            EMAIL -> sendEmail(routeArguments.first())
            EXP_MENU -> toExperienceMenu(routeArguments)
        }

    }

    private fun handleDeepLink(routePath: String) {
        val routeParts = routePath.split("/")
        if (isEmptyRoute(routeParts)) return

        when (routeParts.first()) {
            TICKETS -> toTickets()
            FANJOURNAL -> toFanJournal()
            else -> unhandledRoute(routePath)
        }
    }

    /**
     * Second-level dispatch: "vn:rvc/food" arrives here as ["food"] and opens the food screen.
     */
    private fun handleRVC(routeParts: List<String>) {
        if (isEmptyRoute(routeParts)) return

        when (routeParts.first()) {
            EXP -> toExperienceRVC()
            FOOD -> toFoodRVC()
            MERCH -> toMerchandiseRVC()
        }
    }

    private fun makeCall(phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        val intent = Intent(Intent.ACTION_DIAL)
        if (phoneNumber.contains(",")) {
            Log.e(TAG, "Phone Number contains special characters: $phoneNumber")
            showErrorAlert()
        } else {
            intent.data = Uri.parse("tel:$phoneNumber")
            // If no app can handle the dial intent, nothing is shown to the user.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    private fun sendEmail(email: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:$email")
        }

        // A missing mail app is reported to Crashlytics and shown with the dedicated no_email_app
        // message instead of the generic one.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsHelper.logException(e)
            Log.e(TAG, "No email application was found", e)
            showErrorAlert(context.getString(R.string.no_email_app))
        }
    }

    private fun sendText(phoneNumber: String) {
        // fromParts encodes the number as the scheme-specific part of an "sms" URI.
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromParts(TEXT_SCHEME, phoneNumber, null))
        context.startActivity(intent)
    }

    private fun toTickets() {
        tmRouteDelegate.toTickets()
    }

    private fun toFanJournal() {
        Log.i(TAG, "Fan Journal route selected, but route has not yet implemented.")
        showErrorAlert()
    }

    private fun toOrders() {
        VNNavigationController.showOrderHistory(context)
    }

    private fun toFoodRVC() {
        VNNavigationController.showFnB(context)
    }

    private fun toFoodMenu(routeParts: List<String>) {
        if (isEmptyRoute(routeParts)) return
        // Example: "vn:menu/7" opens menu "7".
        val menuId = routeParts.first()
        VNNavigationController.showFnBMenu(menuId, context)

    }

    private fun toExperienceRVC() {
        VNNavigationController.showExperiences(context)
    }

    private fun toExperienceMenu(routeParts: List<String>) {
        if (isEmptyRoute(routeParts)) return
        val experienceId = routeParts.first()
        // The menu id is optional and is passed as null when only the experience id is given.
        val menuId = routeParts.getOrNull(1)
        VNNavigationController.showExperienceMenu(experienceId, menuId, context)
    }

    private fun toExperienceDetails(routeParts: List<String>) {
        Log.d(TAG, "Experience Details route selected.")
        if (isEmptyRoute(routeParts)) return

        val marketplaceId = routeParts.first()
        // Both marketplace and experience ids are required; with only one argument the method
        // returns without navigating or alerting, while the last two ids stay optional.
        val experienceId = routeParts.getOrNull(1) ?: return
        val preOrderId = routeParts.getOrNull(2)
        val packagesId = routeParts.getOrNull(3)

        VNNavigationController.showExperienceDetails(
            marketplaceId,
            experienceId,
            preOrderId,
            packagesId,
            context
        )
    }

    private fun toMerchandiseRVC() {
        VNNavigationController.showMerchandise(context)
    }

    private fun toMap() {
        // This route only logs and opens nothing.
        Log.d(TAG, "Map route selected.")
    }

    private fun toWallet() {
        VNNavigationController.showWallet(context)
    }

    private fun unhandledRoute(route: String) {
        Log.i(TAG, "Found unhandled route: $route")
        showErrorAlert()
    }
    //endregion

    private fun trackPageView(metadata: Map<String, Any>?) {
        // The screen name comes from the PAGE_TITLE entry only when it is a non-empty String; a
        // missing, empty or non-String value (such as the number 5) yields UNKOWN_TITLE.
        val screenName: String = (metadata?.get(PAGE_TITLE) as? String).takeUnless {
            it.isNullOrEmpty()
        } ?: UNKOWN_TITLE

        // Firebase receives the screen name itself as the event name, with the full metadata as
        // parameters.
        firebaseAnalytics.logEvent(screenName, metadata?.toBundle())
        Localytics.tagScreen(screenName)
    }

    private fun track(name: String, metadata: Map<String, Any>?) {
        // Null and empty metadata are treated alike: the event is sent with no attributes.
        if (metadata == null || metadata.isEmpty()) {
            Log.i(TAG, "Metadata is empty.")
            Localytics.tagEvent(name)
            firebaseAnalytics.logEvent(name, null)
        } else {

            // Localytics receives every value converted with toString (3 becomes "3"), while
            // Firebase still gets the original typed values through toBundle.
            val data = metadata.mapValuesTo(mutableMapOf()) {
                it.value.toString()
            }

            Localytics.tagEvent(name, data)
            firebaseAnalytics.logEvent(name, metadata.toBundle())
        }
    }

    private fun showErrorAlert(message: String? = null) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)

        // Without an explicit message the generic unhandled-route text is used.
        val msg = message ?: context.getString(R.string.unhandled_route)

        builder
            .setMessage(msg)
            .setPositiveButton(
                context.getString(android.R.string.ok)
            ) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)

        builder.show()
    }

    //region TicketMaster User Listeners
    override fun onUserDidLoginSuccessfully(member: TMMember) {
        Log.d(TAG, "User logged in.\r\n\tMember: $member")

        // The web SDK user is built from the member's id, email and names, tagged with the
        // KEY_PROVIDER value.
        CyneTorWeb.setUser(
            User(
                member.id,
                member.email,
                member.firstName,
                member.lastName,
                provider = KEY_PROVIDER
            )
        )

        tagAnalyticsUser(member)
    }

    override fun onUserDidLogoutSuccessfully() {
        // Only logs; nothing set during login is reset here.
        Log.d(TAG, "User logged out.")
    }
    //endregion

    //region VN
    override fun trackScreenView(screenName: String) {
        // Screen views from the web SDK are wrapped as page-view events, so they follow the same
        // double recording as other page views.
        val metadata = mapOf(PAGE_TITLE to screenName)
        onAnalyticsEvent(PAGE_VIEW, metadata)
    }
    //endregion

    private fun tagAnalyticsUser(member: TMMember) {
        setLocalyticsUser(member)
        setFirebaseUser(member)
    }

    private fun setLocalyticsUser(member: TMMember) {
        // The same five member fields are set in Localytics and as Firebase user id and
        // properties.
        Localytics.setCustomerId(member.id)
        Localytics.setCustomerEmail(member.email)
        Localytics.setCustomerFirstName(member.firstName)
        Localytics.setCustomerLastName(member.lastName)
        Localytics.setCustomerFullName(member.fullName)
    }

    private fun setFirebaseUser(member: TMMember) {
        firebaseAnalytics.apply {
            setUserId(member.id)
            setUserProperty(USER_PROPERTY_EMAIL, member.email)
            setUserProperty(USER_PROPERTY_FIRST_NAME, member.firstName)
            setUserProperty(USER_PROPERTY_LAST_NAME, member.lastName)
            setUserProperty(USER_PROPERTY_FULL_NAME, member.fullName)
        }
    }
}
