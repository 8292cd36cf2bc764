/*
 * Test helper: starts the stubs/ backend (with extra rides and banned rider keys in its data file) and the OSRM stub on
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
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Ride
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.time.Instant

class App(vararg rides: String, banned: String = "") : AutoCloseable {
    private val servers = listOf("backend.py" to "rides.base", "osrm.py" to "osrm.base").map { (script, setting) ->
        val port = ServerSocket(0).use { it.localPort }
        val data = File.createTempFile("rides", ".json").apply {
            deleteOnExit(); writeText(File("stubs/data.json").readText().replace("\"rides\": []", "\"rides\": [${rides.joinToString()}]")
                .replace("\"banned\": []", "\"banned\": [$banned]"))
        }
        val process = ProcessBuilder("python3", "stubs/$script", "$port", data.path).inheritIO().start()
        repeat(100) { if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return@repeat; Thread.sleep(50) }
        System.setProperty(setting, "http://127.0.0.1:$port")
        process
    }

    private lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val vm: RiderViewModel get() = activity.viewModels<RiderViewModel>().value

    fun launch(intent: Intent? = null): App {
        stale = windows().toSet()
        controller = (if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
            else Robolectric.buildActivity(MainActivity::class.java, intent)).setup()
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

    /** Windows of activities launched earlier stay listed: only those opened since launch count. */
    private var stale = emptySet<View>()

    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>).filterIsInstance<View>()
    }

    private fun roots(): List<ViewRootForTest> {
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return (windows() - stale).mapNotNull(::find)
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

    /** The last node that shows [text] and has [action], waited for as [until] does. */
    private fun find(text: String, action: SemanticsPropertyKey<*>): SemanticsNode {
        var node: SemanticsNode? = null
        until { node = nodes().lastOrNull { text in label(it) && action in it.config }; node != null }
        return node ?: error("Nothing that acts shows \"$text\" in ${texts()}")
    }

    fun click(text: String) {
        val node = find(text, SemanticsActions.OnClick)
        // A tap on a disabled control does nothing.
        if (SemanticsProperties.Disabled !in node.config) node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    fun type(field: String, value: String) {
        val node = find(field, SemanticsActions.SetText)
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

    /** A new rider's way in: onboarding, then the terms. */
    fun signUp(): App {
        type("Your name", "Riley Rider")
        type("Mobile", "0400 555 666")
        click("Get started")
        click("I have read and agree")
        click("Agree and continue")
        return this
    }

    fun linkAna() { type("Driver link or code", "ana"); click("Link driver"); until { vm.state.value.drivers.isNotEmpty() } }

    val ride: Ride? get() = vm.state.value.current

    /** Leaves the app as the rider does for another one: the activity is paused and stopped. */
    fun background() = controller.pause().stop()

    override fun close() {
        if (::controller.isInitialized) controller.apply { if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) pause().stop() }.destroy()
        servers.forEach { it.destroy() }
    }

    companion object {
        init {
            // Robolectric hands the Ktor Android engine the JVM's HttpURLConnection, which refuses the
            // PATCH that a device's accepts (Api.action sends one): let it take PATCH in TRACE's place.
            @Suppress("UNCHECKED_CAST")
            val methods = java.net.HttpURLConnection::class.java.getDeclaredField("methods")
                .apply { isAccessible = true }.get(null) as Array<String>
            if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
        }

        /** A ride of Ana's for the backend's data file, created now, for the first rider that asks; [extra] adds fields, each with its comma. */
        fun ride(status: String, id: String = "r1", extra: String = "") = """{"id": "$id", "status": "$status", "pickup": "Town Hall", "dropoff": "Airport",$extra
            "km": 12.0, "minutes": 20.0, "fare": 24.5, "createdAt": "${Instant.now()}",
            "pickupAt": {"lat": -33.873, "lon": 151.206}, "dropoffAt": {"lat": -33.94, "lon": 151.175},
            "driver": {"slug": "ana", "name": "Ana Lee", "mobile": "0400 111 222"},
            "cryptoQuote": {"coin": "BTC", "amount": 0.00016, "address": "bc1qana"}}"""
    }
}
