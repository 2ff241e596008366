package com.cynetor.dynamicontent.firestore.model

import java.io.Serializable

/**
 * One tab of a tabbed web view; Serializable, as the list travels in a Bundle.
 */
data class TabbedWebViewItem(val title: String?, val uniqueKey: String?, val webUrl: String?) : Serializable
