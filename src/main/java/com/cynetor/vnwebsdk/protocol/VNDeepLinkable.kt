/*
 * A handler first answers canHandleDeepLink for a URI, then opens it with handleDeepLink.
 */
package com.cynetor.vnwebsdk.protocol

import android.content.Context
import android.net.Uri
import android.view.View

interface VNDeepLinkable {
    fun canHandleDeepLink(uri: Uri): Boolean

    fun handleDeepLink(view: View, uri: Uri, context: Context)
}
