package com.cynetor.vnwebsdk.view

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import androidx.core.content.ContextCompat

/**
 * Grants a page's camera request when the app holds CAMERA, else asks for it (request 1010; the
 * fragment grants the kept request when it is given).
 */
class WebViewFragmentChromeClient(private val fragment: WebViewFragment) : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest) {
        fragment.permissionRequest = request
        if (!request.resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            super.onPermissionRequest(request)
            return
        }
        val context = fragment.context ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        } else {
            fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), 1010)
        }
    }
}
