package com.cynetor.solarbears

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app on the Robolectric host (README: Start). -Dstart.uri=<uri> launches it with that
 * VIEW intent; -Dfirestore.seed=<file> gives the Firestore stand-in another seed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ArenaStart {
    @Test
    fun start() {
        val intent = System.getProperty("start.uri")?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        val arena = AppHost.launch(intent).get()
        AppHost.settle()

        // As the device would, start the app's own activity that the app asked for.
        var activity: Activity = arena
        shadowOf(arena.application).nextStartedActivity?.let { started ->
            val name = started.component?.className
            if (name != null && name.startsWith("com.cynetor.")) {
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, started).setup().get()
                AppHost.settle()
            } else {
                println("Asked the system for: $started")
            }
        }

        val decorView = activity.window.decorView
        println("Screen texts, top to bottom:")
        AppHost.texts(decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog:")
            AppHost.texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        decorView.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
