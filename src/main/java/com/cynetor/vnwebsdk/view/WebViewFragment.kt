/*
 * Hosts the SDK's web page in a WebView inside a toolbar screen and links it to native features
 * through a two-way JSON bridge. The page calls jsBridgePostMessage on the object registered as
 * VN_DATA_BRIDGE; the fragment decodes a BridgeDataConfig and routes it by method to brightness,
 * location, analytics or modal-state handlers. Replies go back through sendData, which runs
 * window.CYNETOR_WEBSDK.DATA_BRIDGE on the UI thread. Each finished page load also receives the
 * activity's deep-link extras through DEEPLINK_BRIDGE. The two modal flags, set by the page,
 * decide whether back presses go to the page or to WebView history.
 */
package com.cynetor.vnwebsdk.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.cynetor.vnwebsdk.R
import com.cynetor.vnwebsdk.VNNavigationController
import com.cynetor.vnwebsdk.VNWebViewActivity
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.extensions.getAsJsonArray
import com.cynetor.vnwebsdk.extensions.getAsString
import com.cynetor.vnwebsdk.models.BridgeDataConfig
import com.cynetor.vnwebsdk.types.AnalyticsEvent
import com.cynetor.vnwebsdk.types.BridgeDataMethod
import com.cynetor.vnwebsdk.util.Utils

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

class WebViewFragment: Fragment() {

    private lateinit var webView: WebView
    internal lateinit var permissionRequest: PermissionRequest
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationRequest: LocationRequest
    /**
     * Set only by handleSDKModalOpen; while this or isPaymentsModalOpen is true, goBack hands the
     * back press to the page instead of the WebView history.
     */
    private var isBadgeModalOpen: Boolean = false
    private var isPaymentsModalOpen: Boolean = false
    /**
     * Holds the window's screen brightness as read when the view was created, before any
     * brightness change requested by the page.
     */
    internal var cachedBrightness: Float = 0f
    
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vn_fragment_webview, container, false)
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Assigned here and used by every later method, so bridge calls and back presses are only
        // valid after onViewCreated has run.
        webView = view.findViewById(R.id.webviewView)
        
        // Enable debug for debuggable builds
        if (0 != (view.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        
        // Set Web Clients
        webView.webViewClient = getWebViewClient()
        webView.webChromeClient = getWebChromeClient()
        
        // Enable JS
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Lets page media start playing without a user tap.
        settings.mediaPlaybackRequiresUserGesture = false
        
        context?.also {
            // Set JS Bridge
            webView.addJavascriptInterface(getJsBridgeInterface(it), "VN_DATA_BRIDGE")
        }
        
        // Load the current domain
        webView.loadUrl(CyneTorWeb.currentDomain)
        
        // Cache Original Brightness
        activity?.also {
            cachedBrightness = it.window.attributes.screenBrightness
        }


        // The back arrow uses goBack, so it follows the same modal, history and close order as
        // other back presses.
        requireView().findViewById<Toolbar>(R.id.toolbar).also {
            it.setNavigationIcon(R.drawable.chevron_left)
            it.setNavigationOnClickListener {
                goBack()
            }
            it.inflateMenu(R.menu.vn_main_menu)
            it.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.action_close) {
                    handleClose()
                }
                // Every menu click is reported as handled, including items other than close.
                true
            }

            context?.also { ctxt ->
                it.navigationIcon?.setTint(ContextCompat.getColor(ctxt, R.color.vnColorOnPrimary))
            }
        }
    }
    
    /**
     * Go back functionality (webView History or close the SDK)
     */
    fun goBack() {
        // A modal flag takes priority over history: with the badge modal open, the page gets
        // SDK_GO_BACK and the WebView stays on its current page.
        if (isBadgeModalOpen || isPaymentsModalOpen) {
            sendData(BridgeDataConfig(BridgeDataMethod.SDK_GO_BACK))
        } else if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // With no modal open and no history left, going back closes the whole screen.
            handleClose()
        }
    }
    
    /**
     * Sending the Config for native deep-linking
     */
    private fun sendConfig() {
        activity?.also {
            // The extra may be absent, and it is passed on as a null string; the encoded value is
            // placed inside single quotes in the script.
            val serializedExtras = it.intent.getStringExtra(VNWebViewActivity.paramExtraId)
            webView.evaluateJavascript(
                    "window.CYNETOR_WEBSDK.DEEPLINK_BRIDGE('${Utils.encodeForJSEval(serializedExtras)}')", null
            )
        }
    }
    
    /**
     * Sending data back to WebView
     */
    private fun sendData(data: BridgeDataConfig) {
        // Serialization happens on the calling thread; only the script call is posted to the UI
        // thread, because bridge and location callbacks can arrive off the UI thread while WebView
        // calls must run on it.
        val serializedData = Json.encodeToString(data)
        activity?.also {
            Utils.Thread.runOnUiThread(it, Runnable {
                webView.evaluateJavascript(
                        "window.CYNETOR_WEBSDK.DATA_BRIDGE('${Utils.encodeForJSEval(serializedData)}')", null
                )
            })
        }
    }
    
    private fun getWebViewClient(): WebViewClient {
        return object: WebViewClient() {
            override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
            ) {
                // Any SSL error cancels the load, so a page with a certificate problem is never
                // shown.
                handler?.cancel()
            }
            
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Only pages of the SDK's domain get the bridge and the deep-link extras; a link to
                // another origin opens outside the app.
                val uri = Uri.parse(url ?: return false)
                val domain = Uri.parse(CyneTorWeb.currentDomain.orEmpty())
                // Scheme and authority must both match: a link to the same host over http, while
                // the domain uses https, opens externally.
                if (uri.scheme == domain.scheme && uri.authority == domain.authority) return false
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every page load, not only the first, so each page gets the deep-link
                // extras again.
                sendConfig()
            }
        }
    }
    
    private fun getWebChromeClient(): WebChromeClient {
        return WebViewFragmentChromeClient(this)
    }
    
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            // The video-capture grant goes to permissionRequest, which is lateinit and must
            // already be assigned when a 1010 result arrives.
            1010 -> {
                // An empty grantResults (a cancelled dialog) or a denial leaves the pending web
                // request neither granted nor denied.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // grant video capture to the pending web permission request
                    permissionRequest.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                }
            }
            // Logic for Location
            1011 -> {
                // 1011 is the code used by checkLocation, so granting the permission resumes the
                // location request it began.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLastKnownLocation()
                }
            }
        }
    }
    
    /**
     * Contains JS Interface, can be extended for additional features
     */
    private fun getJsBridgeInterface(context: Context): JsBridgeInterface {
        return object: JsBridgeInterface(context) {
            override fun onDataReceived(config: BridgeDataConfig) {
                // A message with no method, or an unlisted one, is ignored. Handlers run on the
                // bridge's calling thread, so UI work must be posted to the UI thread as
                // setBrightnessLevel does.
                config.method?.also {
                    when (it) {
                        BridgeDataMethod.SET_BRIGHTNESS_LEVEL -> setBrightnessLevel(config)
                        BridgeDataMethod.REQUEST_LOCATION -> {
                            checkLocation()
                        }
                        BridgeDataMethod.ANALYTICS_EVENT -> {
                            handleAnalyticsEvent(config)
                        }
                        BridgeDataMethod.SDK_MODAL_OPEN -> {
                            handleSDKModalOpen(config)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }
    
    fun setBrightnessLevel(config: BridgeDataConfig) {
        activity?.also {
            // The brightness change is posted to the UI thread because bridge calls arrive off it.
            Utils.Thread.runOnUiThread(it, BrightnessLevelRunnable(it, this, config))
        }
    }
    
    fun checkLocation() {
        activity?.also {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED
            ) {
                // The answer comes back through onRequestPermissionsResult under code 1011.
                requestPermissions(
                        arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                        ), 1011
                )
            } else {
                getLastKnownLocation()
            }
        }
    }
    
    fun handleClose() {
        // If the fragment is detached, nothing happens: listeners are not notified and nothing
        // finishes.
        activity?.also {
            VNNavigationController.navigationListeners?.forEach { 
                it.vnFinish()
            }
            it.finish()
        }
    }
    
    fun handleSDKModalOpen(config: BridgeDataConfig) {
        // Each key is optional, and a missing key leaves its flag unchanged; for {"badge":"yes"}
        // the badge flag becomes true and the payments flag keeps its value.
        val badgeModalState = config.data["badge"]?.getAsString()
        val paymentsModalState = config.data["payments"]?.getAsString()
        
        badgeModalState?.also {
            // Only the exact string "yes" opens; any other value, such as "no" or "YES", closes.
            isBadgeModalOpen = it == "yes"
        }
        paymentsModalState?.also {
            isPaymentsModalOpen = it == "yes"
        }
    }
    
    fun handleAnalyticsEvent(config: BridgeDataConfig) {
        // A missing "event" key throws NullPointerException, and a name that is not an
        // AnalyticsEvent constant throws IllegalArgumentException.
        val eventType : AnalyticsEvent = AnalyticsEvent.valueOf(config.data["event"]?.getAsString()!!)
        when (eventType) {
            AnalyticsEvent.TRACK_USER -> {
                config.data.also {
                    // Fields are read inside the listener loop, so with a null or empty listener
                    // list a message missing "id" does not throw.
                    CyneTorWeb.analyticsListeners?.forEach { analytics ->
                        analytics.trackUserId(it["id"]?.getAsString()!!)
                    }
                }
            }
            AnalyticsEvent.TRACK_USER_AFFILIATIONS -> {
                config.data.also {
                    CyneTorWeb.analyticsListeners?.forEach { analytics ->
                        val json = it["affiliations"]!!.getAsJsonArray()
                        // Each array element must decode to a string map with a "name" key:
                        // [{"name":"A"},{"name":"B"}] becomes ["A","B"]; an element without "name"
                        // throws.
                        val affiliations = json!!.map { item: JsonElement ->  Json.decodeFromJsonElement<Map<String, String>>(item)["name"]!! }
                        analytics.trackUserAffiliations(affiliations)
                    }
                }
            }
            AnalyticsEvent.TRACK_RVC_SELECTION -> {
                config.data.also {
                    CyneTorWeb.analyticsListeners?.forEach { analytics ->
                        analytics.trackRvcSelection(it["id"]?.getAsString()!!, it["name"]?.getAsString()!!, it["category"]?.getAsString()!!)
                    }
                }
            }
            // Numbers arrive as strings and are parsed: price "4.50" becomes 4.5, while a
            // non-numeric price throws NumberFormatException.
            AnalyticsEvent.TRACK_MENU_ITEM_SELECTION -> {
                config.data.also {
                    CyneTorWeb.analyticsListeners?.forEach { analytics ->
                        analytics.trackMenuItemSelection(
                            it["id"]?.getAsString()!!,
                            it["name"]?.getAsString()!!,
                            it["category"]?.getAsString()!!,
                            it["variant"]?.getAsString()!!,
                            it["price"]?.getAsString()?.toDouble()!!
                        )
                    }
                }
            }
            // Needs no fields from data, so any payload is accepted.
            AnalyticsEvent.BEGIN_CHECKOUT -> {
                CyneTorWeb.analyticsListeners?.forEach { analytics ->
                    analytics.trackBeginCheckout()
                }
            }
            // Quantity is parsed as a Long here, while COMPLETED_PURCHASE parses it as an Int.
            AnalyticsEvent.ADD_ITEM_TO_CART -> {
                config.data.also {
                    CyneTorWeb.analyticsListeners?.forEach { analytics ->
                        analytics.trackAddItemToCart(
                            it["id"]?.getAsString()!!,
                            it["name"]?.getAsString()!!,
                            it["category"]?.getAsString()!!,
                            it["variant"]?.getAsString()!!,
                            it["price"]?.getAsString()?.toDouble()!!,
                            it["quantity"]?.getAsString()?.toLong()!!
                        )
                    }
                }
            }
            AnalyticsEvent.REMOVE_ITEM_FROM_CART -> {
                config.data.also {
                    CyneTorWeb.analyticsListeners?.forEach { analytics ->
                        analytics.trackRemoveItemFromCart(
                            it["id"]?.getAsString()!!,
                            it["name"]?.getAsString()!!,
                            it["category"]?.getAsString()!!,
                            it["variant"]?.getAsString()!!,
                            it["price"]?.getAsString()?.toDouble()!!,
                            it["quantity"]?.getAsString()?.toLong()!!
                        )
                    }
                }
            }
            // Every field is required; a quantity such as "2.0" fails toInt and throws.
            AnalyticsEvent.COMPLETED_PURCHASE -> {
                config.data.also {
                    CyneTorWeb.analyticsListeners?.forEach { analytics ->
                        analytics.trackCompletedPurchase(
                            it["id"]?.getAsString()!!,
                            it["quantity"]?.getAsString()?.toInt()!!,
                            it["discount"]?.getAsString()?.toDouble()!!,
                            it["tips"]?.getAsString()?.toDouble()!!,
                            it["tax"]?.getAsString()?.toDouble()!!,
                            it["total"]?.getAsString()?.toDouble()!!,
                            it["paymentTypes"]?.getAsString()!!
                        )
                    }
                }
            }
            AnalyticsEvent.CHECKOUT_PROGRESS -> {
                config.data.also {
                    CyneTorWeb.analyticsListeners?.forEach { analytics ->
                        analytics.trackCheckoutProgress(
                            it["id"]?.getAsString()!!,
                            it["state"]?.getAsString()!!
                        )
                    }
                }
            }
            else -> {
            }
        }
    }
    
    @SuppressLint("MissingPermission") 
    fun getLastKnownLocation() {
        // activity!! throws if the fragment is detached. Despite the name, this starts live
        // updates and reports only the first fix.
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        ) {
            // A request still waiting for its result is replaced by this one.
            if (::locationCallback.isInitialized) fusedLocationClient.removeLocationUpdates(locationCallback)
            // The client is assigned before locationCallback, so once locationCallback is
            // initialized, fusedLocationClient is too, which the guards here and in onDestroy rely
            // on.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
            /** Frequent, high-accuracy location updates */
            locationRequest = LocationRequest()
            // Interval values are in milliseconds and displacement is in meters: updates roughly
            // every 250 ms, at most every 100 ms, after moving at least 100 m.
            locationRequest.setInterval(250)
            locationRequest.setFastestInterval(100)
            locationRequest.setSmallestDisplacement(100F)
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            
            locationCallback = object: LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    if (locationRequest == null || locationResult == null) {
                        return
                    }
                    
                    // Results with no locations are skipped and updates keep running until a
                    // non-empty one arrives.
                    if (!locationResult.locations.isEmpty()) {
                        val location = locationResult.lastLocation
                        // Coordinates are sent as strings under "lat" and "lon", so a latitude of
                        // 10.5 reaches the page as "10.5".
                        val config = BridgeDataConfig(BridgeDataMethod.REQUEST_LOCATION, hashMapOf("lat" to Json.encodeToJsonElement(location.latitude.toString()), "lon" to Json.encodeToJsonElement(location.longitude.toString())))
                        sendData(config)
                        // Removing the updates after the first fix turns the continuous request
                        // into a one-shot lookup.
                        fusedLocationClient.removeLocationUpdates(locationCallback)
                    }
                }
            }
            // A null looper means callbacks use the calling thread's looper; sendData still moves
            // the script call to the UI thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
        }
    }
    
    override fun onDestroy() {
        // Stops a pending location request so its callback cannot call sendData after the fragment
        // is destroyed; the check avoids reading an unassigned lateinit.
        if (::locationCallback.isInitialized) fusedLocationClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }

    /**
     * Exposed to page JavaScript, so jsBridgePostMessage runs on the WebView's bridge thread
     * rather than the UI thread.
     */
    open class JsBridgeInterface(val context: Context) {
        @JavascriptInterface
        fun jsBridgePostMessage(serializedData: String) {
            // Decoding the raw data to check for method
            val res = Json.decodeFromString(BridgeDataConfig.serializer(), serializedData)
            onDataReceived(res)
        }
        
        /**
         * Default is a no-op; the fragment's subclass overrides it to dispatch each method.
         */
        open fun onDataReceived(data: BridgeDataConfig) {
            // Do-nothing
        }
    }
}
