package com.cynetor.solarbears.helpers

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.localytics.android.Localytics
import com.cynetor.solarbears.AppHost
import com.cynetor.solarbears.FCMService
import com.cynetor.solarbears.R
import com.cynetor.solarbears.nextPage
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.models.DeepLinkConfig
import com.cynetor.vnwebsdk.types.ProductType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ArenaActionHandlerTest {
    private val activity by lazy { AppHost.launch().get() }
    private val handler by lazy { activity.contentViewModel.actionHandler }
    private val app get() = activity.application

    @Before
    fun signedOut() {
        CyneTorWeb.userLogout()
    }

    private fun alertMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun page(route: String): DeepLinkConfig? {
        handler.onRouteSelected(route)
        return app.nextPage()
    }

    @Test
    fun vnRoutesReachTheirTargets() {
        val details = page("vn:experience-details/menu-1/item-7/event-3/variant-9")!!
        assertEquals(listOf(ProductType.EXPERIENCE, "menu-1", "item-7", "event-3", "variant-9", "android", "1.0"),
            listOf(details.productType, details.mid, details.iid, details.eid, details.ticketHold, details.platform, details.appVersion))
        assertEquals("/profile/orders", page("vn:orders")!!.path)
        assertEquals("/wallet", page("vn:wallet")!!.path)
        assertEquals(ProductType.EXPERIENCE, page("vn:rvc/experience")!!.productType)
        assertEquals(ProductType.FOOD, page("vn:rvc/food")!!.productType)
        assertEquals(ProductType.MERCHANDISE, page("vn:rvc/merchandise")!!.productType)
        assertEquals("menu-5", page("vn:menu/menu-5")!!.mid)
        val experienceMenu = page("vn:experience-menu/exp-3/evt-12")!!
        assertEquals(listOf("exp-3", "evt-12"), listOf(experienceMenu.mid, experienceMenu.eid))
        assertNull("maps only logs", page("vn:maps"))

        val dialer = Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234567"))
        shadowOf(app.packageManager).addResolveInfoForIntent(dialer, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dialer" }
        })
        handler.onRouteSelected("vn:call/5551234567")
        assertEquals(dialer.data, shadowOf(app).nextStartedActivity.data)
        handler.onRouteSelected("vn:text/5550001111")
        assertEquals("sms:5550001111", shadowOf(app).nextStartedActivity.dataString)
        handler.onRouteSelected("vn:email/tickets@solarbears.example")
        shadowOf(app).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto:tickets@solarbears.example", it.dataString)
        }
    }

    @Test
    fun appSchemeAndUnknownRoutesAlert() {
        handler.onRouteSelected("solarbears:fanjournal")
        assertEquals(activity.getString(R.string.unhandled_route), alertMessage())
        ShadowAlertDialog.reset()
        handler.onRouteSelected("solarbears:parade")
        assertEquals(activity.getString(R.string.unhandled_route), alertMessage())
        ShadowAlertDialog.reset()
        handler.onRouteSelected("other:tickets")
        assertEquals(activity.getString(R.string.unhandled_route), alertMessage())
    }

    @Test
    fun routeArgumentsAreChecked() {
        assertNull("no item id", page("vn:experience-details/menu-1"))
        handler.onRouteSelected("vn:call/555,1234")
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(activity.getString(R.string.unhandled_route), alertMessage())

        shadowOf(app).checkActivities(true)
        handler.onRouteSelected("vn:email/tickets@solarbears.example")
        assertEquals(activity.getString(R.string.no_email_app), alertMessage())
    }

    @Test
    fun analyticsReachLocalytics() {
        handler.onAnalyticsEvent("page_view", mapOf("screenName" to "Events"))
        assertEquals("Events", Localytics.screens.last())
        handler.onAnalyticsEvent("page_view", mapOf("screenName" to ""))
        assertEquals("unknownScreen", Localytics.screens.last())
        handler.onAnalyticsEvent("page_view", null)
        assertEquals("unknownScreen", Localytics.screens.last())
        assertEquals("page_view" to null, Localytics.events.last())

        handler.onAnalyticsEvent("purchase", mapOf("total" to 12.5, "items" to 2))
        assertEquals("purchase" to mapOf("total" to "12.5", "items" to "2"), Localytics.events.last())
    }

    @Test
    fun pushReachesLocalytics() {
        val service = Robolectric.setupService(FCMService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("solarbears@fcm").addData("ll", "campaign-1").build())
        assertEquals(mapOf("ll" to "campaign-1"), Localytics.lastMessage)
        service.onNewToken("token-1")
    }

    @Test
    fun crashLogReachesCrashlytics() {
        activity
        // Crashlytics writes under the files dir of the app that started Firebase.
        val files = FirebaseApp.getInstance().applicationContext.filesDir
        assertTrue(AppHost.settle { files.walk().any { it.name.contains("log") && it.length() > 0 } &&
            files.walk().any { it.name.contains("keys") } })
    }
}
