/*
 * The start (see README): the host's part only. Starts the stubs/ servers, gives the app store's
 * referrer service a stand-in when -Dreferrer is set, launches MainActivity under Robolectric as the
 * device would (with -Dlink as its deep link), prints the screen's text and saves it as -Dshot.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() = App().use { app ->
        System.getProperty("referrer")?.let { PlayReferrer.install(RuntimeEnvironment.getApplication(), it) }
        app.launch(System.getProperty("link")?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) })
        app.settle(2000)
        println(app.texts().joinToString("\n"))
        val view = app.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(shot))
        val file = File(System.getProperty("shot") ?: "target/screen.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
