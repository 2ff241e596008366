package com.cynetor.vnwebsdk.view

import android.app.Activity
import com.cynetor.vnwebsdk.models.BridgeDataConfig
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.floatOrNull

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
        val level = (config.data["level"] as? JsonPrimitive)?.takeUnless { it.isString }?.floatOrNull?.takeIf { it in 0f..1f }
        val attributes = activity.window.attributes
        attributes.screenBrightness = level ?: fragment.cachedBrightness
        activity.window.attributes = attributes
    }
}
