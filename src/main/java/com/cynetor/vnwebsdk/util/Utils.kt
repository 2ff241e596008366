/*
 * Helpers for reading PEM key text from app assets, Base64-encoding strings for JavaScript
 * evaluation and posting work to the Android main thread. loadPEM hands the asset text to
 * extractPEM, and the Thread overloads end in either an Activity's runOnUiThread or a main-Looper
 * Handler post.
 */
package com.cynetor.vnwebsdk.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import java.io.FileNotFoundException
import java.io.IOException
import java.util.regex.Pattern
import kotlin.io.readBytes

object Utils {
    @Throws(FileNotFoundException::class, IOException::class)
    fun loadPEM(resource: String, context: Context): String {
        // ISO-8859-1 maps each byte to exactly one char, so the ASCII armor and body survive
        // decoding unchanged.
        val reader = (context.assets.open(resource)
           ?: throw FileNotFoundException())
            .use { it.readBytes() }
            .toString(Charsets.ISO_8859_1)
        return extractPEM(reader, context)
    }

    // Strips the BEGIN/END armor lines and returns the encoded body
    fun extractPEM(keyString: String, context: Context): String {
        // (?s) lets . cross newlines and (?m) anchors ^ and $ at each line, so group 1 is the text
        // between the BEGIN and END lines; input without armor lines is returned as is.
        return Pattern.compile("(?m)(?s)^---*BEGIN.*---*$(.*)^---*END.*---*$.*").matcher(keyString)
            .replaceFirst("$1")
    }

    fun encodeForJSEval(params: String): String {
        // NO_WRAP keeps the output on one line and NO_PADDING drops trailing '=' signs, so the
        // result fits inside a single script string.
        return Base64.encodeToString(params.toByteArray(Charsets.UTF_8), Base64.NO_WRAP or Base64.NO_PADDING)
    }

    object Thread {
        fun runOnUiThread(runnable: Runnable?) {
            runnable?.let {
                Handler(Looper.getMainLooper()).post(it)
            }
        }

        fun runOnUiThread(view: View?, runnable: Runnable?) {
            runOnUiThread(view?.context, runnable)
        }

        fun runOnUiThread(context: Context?, runnable: Runnable?) {
            var activity: Activity? = null
            context?.let {
                try {
                    activity = it as? Activity
                } catch (e: Exception) {
                }
            }
            // A context that is not an Activity falls back to the main-Looper Handler post, and a
            // null runnable does nothing on either path.
            if (activity != null) {
                runOnUiThread(activity, runnable)
            } else {
                runOnUiThread(runnable)
            }
        }

        fun runOnUiThread(activity: Activity?, runnable: Runnable?) {
            if (activity != null && runnable != null) {
                activity.runOnUiThread(runnable)
            }
        }

        fun isUiThread(): Boolean {
            val thread = Looper.getMainLooper().thread
            return thread === java.lang.Thread.currentThread()
        }
    }
}
