/*
 * Configures osmdroid once per process, placing its settings, user agent and tile cache in the
 * app's private storage. It also offers a haversine distance helper and a fixed default centre
 * point shared by map screens.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components

import android.content.Context
import java.io.File
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.osmdroid.config.Configuration

/** One-time osmdroid bootstrap: user-agent + on-disk tile cache. */
object MapSetup {
    private var done = false

    fun init(ctx: Context) {
        // Later calls return at once, so init may run from any screen before a map is shown.
        if (done) return
        // The application context keeps an activity from being held by the process-wide
        // configuration.
        val app = ctx.applicationContext
        Configuration.getInstance().apply {
            load(app, app.getSharedPreferences("osmdroid", Context.MODE_PRIVATE))
            userAgentValue = "Rider/${app.packageName} (+https://rider.example)"
            val base = File(app.cacheDir, "osmdroid")
            osmdroidBasePath = base
            osmdroidTileCache = File(base, "tiles")
        }
        done = true
    }

    /** Great-circle distance in km. */
    fun km(a: Pt, b: Pt): Double {
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLon = Math.toRadians(b.lon - a.lon)
        // h is the haversine term; two points 1° of latitude apart give h ≈ 7.6e-5 and a result of
        // about 111.2 km.
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLon / 2).pow(2)
        // 6371 is the mean Earth radius in km.
        return 6371 * 2 * asin(sqrt(h))
    }

    /**
     * Default map centre, given as latitude then longitude.
     */
    val MELBOURNE_CBD = Pt(-37.8136, 144.9631)
}
