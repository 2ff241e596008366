package com.cynetor.vnwebsdk.view

import android.app.Activity
import com.cynetor.vnwebsdk.extensions.getAsString
import com.cynetor.vnwebsdk.models.BridgeDataConfig

/**
 * Sets the window's brightness to the message's "level" (0 to 1); any other level restores the
 * brightness the fragment cached.
 */
class BrightnessLevelRunnable(
    private val activity: Activity,
    private val fragment: WebViewFragment,
    private val config: BridgeDataConfig
) : Runnable {
    override fun run() {
        val level = config.data["level"]?.getAsString()?.toFloatOrNull()?.takeIf { it in 0f..1f }
        val attributes = activity.window.attributes
        attributes.screenBrightness = level ?: fragment.cachedBrightness
        activity.window.attributes = attributes
    }
}
