/*
 * Test helper: starts the stubs/ backend (with extra rides in its data file) and the OSRM stub on
 * free local ports, points the app's settings at them, launches MainActivity under Robolectric as
 * the device would, and reads and drives the screen through Compose semantics.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import androidx.activity.viewModels
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration

class App(rides: String = "[]") : AutoCloseable {
    private val servers = listOf("backend.py" to "rides.base", "osrm.py" to "osrm.base").map { (script, setting) ->
        val port = ServerSocket(0).use { it.localPort }
        val data = File.createTempFile("rides", ".json").apply {
            deleteOnExit(); writeText(File("stubs/data.json").readText().replace("\"rides\": []", "\"rides\": $rides"))
        }
        val process = ProcessBuilder("python3", "stubs/$script", "$port", data.path).inheritIO().start()
        repeat(100) { if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return@repeat; Thread.sleep(50) }
        System.setProperty(setting, "http://127.0.0.1:$port")
        process
    }

    lateinit var activity: MainActivity
    val vm: RiderViewModel get() = activity.viewModels<RiderViewModel>().value

    fun launch(intent: Intent? = null): App {
        activity = (if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
            else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().get()
        settle()
        return this
    }

    /** Runs the main looper for a while, letting network answers from other threads come in. */
    fun settle(ms: Long = 300) {
        repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(5) }
    }

    /** Settles until [done] holds, for at most ten seconds. */
    fun until(done: () -> Boolean): Boolean {
        repeat(100) { if (done()) return true; settle(100) }
        return done()
    }

    private fun roots(): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return views.filterIsInstance<View>().mapNotNull(::find)
    }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots().forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    private fun label(n: SemanticsNode): String = listOfNotNull(
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        n.config.getOrNull(SemanticsProperties.EditableText)?.text,
    ).joinToString(" ")

    /** Every text that the screen shows, in order. */
    fun texts(): List<String> = nodes().map(::label).filter { it.isNotBlank() }

    fun shows(text: String) = texts().any { text in it }

    fun click(text: String) {
        val node = nodes().lastOrNull { text in label(it) && SemanticsActions.OnClick in it.config }
            ?: error("Nothing to click shows \"$text\" in ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    fun type(field: String, value: String) {
        val node = nodes().lastOrNull { field in label(it) && SemanticsActions.SetText in it.config }
            ?: error("No field \"$field\" in ${texts()}")
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

    override fun close() {
        servers.forEach { it.destroy() }
    }
}
