/*
 * Hosts the web view fragment from its layout and records the window's screen brightness on
 * creation. On back press it notifies every navigation listener, then asks the fragment to go
 * back.
 */
package com.cynetor.vnwebsdk

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cynetor.vnwebsdk.view.WebViewFragment

/**
 * This is the Activity managing the web pages.
 *
 */
class VNWebViewActivity : AppCompatActivity() {

    companion object {
        /**
         * Extra key under which getWebviewIntent stores the JSON-encoded DeepLinkConfig.
         */
        const val paramExtraId = "WEBVIEW_EXTRA_ID"
    }

    private lateinit var mWebViewFragment: WebViewFragment
    private var cachedBrightness: Float = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vn_activity_webview)

        // fetch the webview fragment reference
        mWebViewFragment = supportFragmentManager.findFragmentById(R.id.webviewFragment) as WebViewFragment

        cachedBrightness = window.attributes.screenBrightness
    }

    override fun onBackPressed() {

        VNNavigationController.navigationListeners?.apply {
            forEach { listener ->
                listener.vnFinish()
            }
        }

        // super.onBackPressed is not called, so the default finish does not happen here.
        mWebViewFragment.goBack()
    }

}
