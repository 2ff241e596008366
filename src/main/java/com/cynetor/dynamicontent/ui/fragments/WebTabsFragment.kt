/*
 * Shows web pages in one WebView. If the arguments hold a non-empty item list, each item gets a
 * tab that loads its address when selected. Otherwise the tab bar hides and the single url
 * argument loads. The title and an optional back arrow also come from the arguments, and the arrow
 * goes back through the activity.
 */
package com.cynetor.dynamicontent.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem

/**
 * Web pages inside the app: one tab per [TabbedWebViewItem] of [ARG_ITEMS], or the single page
 * [ARG_URL].
 */
class WebTabsFragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_web_tabs, container, false)
        val arguments = requireArguments()
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val items = arguments.getSerializable(ARG_ITEMS) as? List<TabbedWebViewItem>
        val webView = view.findViewById<WebView>(R.id.web_tabs_webview).apply {
            // A plain WebViewClient keeps tapped links loading inside this view instead of handing
            // them to another app.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
        }

        view.findViewById<TextView>(R.id.web_tabs_title).text = arguments.getString(ARG_TITLE)
        view.findViewById<ImageView>(R.id.web_tabs_back).apply {
            // The back arrow shows unless the arguments say false; a missing flag counts as true.
            visibility = if (arguments.getBoolean(ARG_SHOW_BACK, true)) View.VISIBLE else View.GONE
            setOnClickListener { activity?.onBackPressed() }
        }

        val tabs = view.findViewById<TabLayout>(R.id.web_tabs)
        if (items.isNullOrEmpty()) {
            tabs.visibility = View.GONE
            arguments.getString(ARG_URL)?.let { webView.loadUrl(it) }
        } else {
            tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // tab.position indexes items because tabs are added in list order; an item
                    // with no url leaves the current page in place.
                    items[tab.position].webUrl?.let { webView.loadUrl(it) }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
            // Adding the first tab selects it, which loads its page.
            items.forEach { tabs.addTab(tabs.newTab().setText(it.title)) }
        }
        return view
    }

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_ITEMS = "items"
        const val ARG_URL = "url"
        const val ARG_SHOW_BACK = "showBack"
    }
}
