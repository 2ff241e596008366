package com.cynetor.vnwebsdk

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.cynetor.solarbears.AppHost
import com.cynetor.solarbears.nextPage
import com.cynetor.vnwebsdk.models.DeepLinkConfig
import com.cynetor.vnwebsdk.models.User
import com.cynetor.vnwebsdk.protocol.VNAnalyticsInterface
import com.cynetor.vnwebsdk.protocol.VNNavigationControllerInterface
import com.cynetor.vnwebsdk.types.ProductType
import com.cynetor.vnwebsdk.types.ServiceType
import com.cynetor.vnwebsdk.util.Utils
import com.cynetor.vnwebsdk.view.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec

@RunWith(RobolectricTestRunner::class)
class WebSdkTest {
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val app get() = activity.application

    @Before
    fun signedOut() {
        CyneTorWeb.userLogout()
        CyneTorWeb.privateKeyAssetName = null
        CyneTorWeb.privateKeyString = null
        CyneTorWeb.signedJWT = null
        CyneTorWeb.initialize("solarbears")
    }

    private fun page(show: () -> Unit): DeepLinkConfig? = show().let { app.nextPage() }

    @Test
    fun everyShowOpensTheWebViewWithItsConfig() {
        CyneTorWeb.setUser(User("7", "fan@solarbears.example", provider = "ticketmaster"))
        CyneTorWeb.signedJWT = "signed"

        val food = page { VNNavigationController.showFnB(ServiceType.PICKUP, activity) }!!
        assertEquals(DeepLinkConfig(ProductType.FOOD, ServiceType.PICKUP, user = CyneTorWeb.currentUser, platform = "android",
            token = "signed", appVersion = "1.0"), food)
        assertEquals("mm", page { VNNavigationController.showMerchandiseMenu("mm", activity) }!!.mid)
        mapOf<() -> Unit, String>(
            { VNNavigationController.showVirtualCurrencyActivity(activity) } to "/wallet/virtual-currency/activity",
            { VNNavigationController.showOrderReceipt("r1", activity) } to "/orders/r1",
            { VNNavigationController.showSendVirtualCurrency(activity) } to "/wallet/virtual-currency/transfer",
            { VNNavigationController.showBenefitsAndRewards(activity) } to "/wallet/virtual-currency/awards-rules",
            { VNNavigationController.showMyInfo(activity) } to "/profile/settings",
            { VNNavigationController.showPayments(activity) } to "/wallet?showPayments=1",
            { VNNavigationController.showBadge(activity) } to "/wallet?showBadge=1",
            { VNNavigationController.showScanAndPay(activity) } to "/wallet/scan-and-pay"
        ).forEach { (show, path) -> assertEquals(path, page(show)!!.path) }
    }

    private fun claimsOfVerified(token: String, key: PublicKey): String {
        val parts = token.split(".")
        assertEquals(3, parts.size)
        val verifier = Signature.getInstance("SHA256withRSA").apply {
            initVerify(key)
            update("${parts[0]}.${parts[1]}".toByteArray())
        }
        assertTrue(verifier.verify(Base64.decode(parts[2], Base64.URL_SAFE)))
        return String(Base64.decode(parts[1], Base64.URL_SAFE))
    }

    @Test
    fun aSignedInUserNeedsAToken() {
        CyneTorWeb.setUser(User("42", "fan@solarbears.example", "Sol", "Bear"))
        assertNull("no key, no page", page { VNNavigationController.showWallet(activity) })

        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        CyneTorWeb.privateKeyString = "-----BEGIN PRIVATE KEY-----\n" +
            Base64.encodeToString(pair.private.encoded, Base64.DEFAULT) + "-----END PRIVATE KEY-----\n"
        val claims = claimsOfVerified(page { VNNavigationController.showWallet(activity) }!!.token!!, pair.public)
        assertTrue(claims, claims.contains("\"sub\":\"42\"") && claims.contains("\"email\":\"fan@solarbears.example\""))

        CyneTorWeb.privateKeyString = null
        CyneTorWeb.privateKeyAssetName = "test_key.pem"
        val assetKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(
            Base64.decode(Utils.loadPEM("test_key.pem", activity), Base64.DEFAULT))) as RSAPrivateCrtKey
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(assetKey.modulus, assetKey.publicExponent))
        assertTrue(claimsOfVerified(page { VNNavigationController.showWallet(activity) }!!.token!!, publicKey).contains("\"sub\":\"42\""))

        CyneTorWeb.privateKeyAssetName = null
        CyneTorWeb.signedJWT = "header.claims.signature"
        assertEquals("header.claims.signature", page { VNNavigationController.showWallet(activity) }!!.token)

        CyneTorWeb.userLogout()
        assertNull("logged out, no token", page { VNNavigationController.showWallet(activity) }!!.token)
    }

    @Test
    fun theSdkOpensDeepLinksForHostVn() {
        val view = View(activity)
        fun link(uri: String): DeepLinkConfig? {
            val parsed = Uri.parse(uri)
            assertTrue(uri, CyneTorWeb.canHandleDeepLink(parsed))
            CyneTorWeb.handleDeepLink(view, parsed, activity)
            return app.nextPage()
        }

        assertEquals(ProductType.FOOD, link("solarbears://vn/rvc?pt=food")!!.productType)
        val menu = link("solarbears://vn/rvc/menu?pt=experience&mid=m1&eid=e1&iid=i1&vid=v1")!!
        assertEquals(listOf(ProductType.EXPERIENCE, "m1", "e1", "i1", "v1"), listOf(menu.productType, menu.mid, menu.eid, menu.iid, menu.ticketHold))
        assertNull("no product type", link("solarbears://vn/rvc?pt="))
        assertEquals("/profile/orders", link("solarbears://vn/order/activity")!!.path)
        assertEquals("/orders/abc", link("solarbears://vn/order/receipt?uuid=abc")!!.path)
        mapOf(
            "/wallet" to "/wallet", "/wallet/scan-and-pay" to "/wallet/scan-and-pay",
            "/wallet/virtual-currency/awards-rules" to "/wallet/virtual-currency/awards-rules",
            "/wallet/virtual-currency/activity" to "/wallet/virtual-currency/activity",
            "/wallet/profile/settings" to "/profile/settings",
            "/wallet/virtual-currency/transfer" to "/wallet/virtual-currency/transfer",
            "/wallet?showPayments=1" to "/wallet?showPayments=1", "/wallet?showBadge=1" to "/wallet?showBadge=1",
            "/wallet?showPayments=1&x=2" to "/wallet"
        ).forEach { (path, opened) -> assertEquals(path, opened, link("solarbears://vn$path")!!.path) }
        assertFalse(CyneTorWeb.canHandleDeepLink(Uri.parse("solarbears://shop/wallet")))
    }

    private fun openPage(): Pair<VNWebViewActivity, WebView> {
        VNNavigationController.showWallet(activity)
        val page = Robolectric.buildActivity(VNWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        return page to page.findViewById(R.id.webviewView)
    }

    @Test
    fun thePageLoadsTheDomainAndGetsItsConfig() {
        CyneTorWeb.initialize("solarbears", "qa")
        val (page, webView) = openPage()
        assertEquals("https://solarbears-qa.storefront.example/websdk", shadowOf(webView).lastLoadedUrl)

        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        val config = page.intent.getStringExtra(VNWebViewActivity.paramExtraId)!!
        assertEquals("window.CYNETOR_WEBSDK.DEEPLINK_BRIDGE('${Utils.encodeForJSEval(config)}')", shadowOf(webView).lastEvaluatedJavascript)
        val client = shadowOf(webView).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://solarbears-qa.storefront.example/websdk/menu"))
        assertTrue("another origin opens outside", client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"))
        assertEquals("https://elsewhere.example/", shadowOf(app).nextStartedActivity.dataString)

        CyneTorWeb.initializeWithFullDomainName("https://order.solarbears.example")
        assertEquals("https://order.solarbears.example/websdk", shadowOf(openPage().second).lastLoadedUrl)
    }

    @Test
    fun bridgeMessagesReachTheApp() {
        val calls = mutableListOf<String>()
        CyneTorWeb.configureAnalytics(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VNAnalyticsInterface::class.java)) { _, method, args ->
            calls += method.name + args.orEmpty().toList()
            null
        } as VNAnalyticsInterface)
        var finished = 0
        VNNavigationController.addNavigationListener(object : VNNavigationControllerInterface {
            override fun vnFinish() {
                finished++
            }
        })
        val (page, webView) = openPage()
        val bridge = shadowOf(webView).getJavascriptInterface("VN_DATA_BRIDGE") as WebViewFragment.JsBridgeInterface
        fun post(json: String) = bridge.jsBridgePostMessage(json).also { AppHost.settle() }

        val cached = page.window.attributes.screenBrightness
        post("""{"method":"SET_BRIGHTNESS_LEVEL","data":{"level":0.4}}""")
        assertEquals(0.4f, page.window.attributes.screenBrightness)
        post("""{"method":"SET_BRIGHTNESS_LEVEL","data":{"level":"reset"}}""")
        assertEquals(cached, page.window.attributes.screenBrightness)

        post("""{"method":"REQUEST_LOCATION"}""")
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())

        post("""{"method":"ANALYTICS_EVENT","data":{"event":"ADD_ITEM_TO_CART","id":"i1","name":"Hot Dog","category":"Food","variant":"Large","price":"4.5","quantity":"2"}}""")
        post("""{"method":"ANALYTICS_EVENT","data":{"event":"TRACK_USER_AFFILIATIONS","affiliations":[{"name":"Season"},{"name":"Club"}]}}""")
        assertEquals(listOf("trackAddItemToCart[i1, Hot Dog, Food, Large, 4.5, 2]", "trackUserAffiliations[[Season, Club]]"), calls)

        post("""{"method":"SDK_MODAL_OPEN","data":{"badge":"yes"}}""")
        page.onBackPressed()
        AppHost.settle()
        val message = shadowOf(webView).lastEvaluatedJavascript.substringAfter("DATA_BRIDGE('").substringBefore("')")
        assertEquals("""{"method":"SDK_GO_BACK"}""", String(Base64.decode(message, Base64.DEFAULT)))
        assertFalse(page.isFinishing)

        post("""{"method":"SDK_MODAL_OPEN","data":{"badge":"no"}}""")
        page.onBackPressed()
        assertTrue(page.isFinishing)
        assertEquals(3, finished)

        val (closing) = openPage()
        closing.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_close, 0)
        assertTrue(closing.isFinishing)
    }

    @Test
    fun aPageGetsTheCameraWhenTheAppHasIt() {
        val (page, webView) = openPage()
        var granted = emptyList<String>()
        fun request() = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(CyneTorWeb.currentDomain)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>) {
                granted = resources.toList()
            }
            override fun deny() {}
        }

        shadowOf(webView).webChromeClient.onPermissionRequest(request())
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(granted.isEmpty())
        val fragment = page.supportFragmentManager.findFragmentById(R.id.webviewFragment) as WebViewFragment
        fragment.onRequestPermissionsResult(1010, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)

        granted = emptyList()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(webView).webChromeClient.onPermissionRequest(request())
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)
    }

    @Test
    fun pemAndJsEncodings() {
        val body = "MIIBVQIBADANBgkqhkiG9w0BAQEFAASCAT8w"
        assertEquals(body, Utils.extractPEM("-----BEGIN PRIVATE KEY-----\n$body\n-----END PRIVATE KEY-----\n", activity).trim())
        assertEquals(body, Utils.extractPEM(body, activity))
        assertEquals("YWI", Utils.encodeForJSEval("ab"))
    }
}
