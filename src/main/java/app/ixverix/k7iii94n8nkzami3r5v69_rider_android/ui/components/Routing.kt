/*
 * Fetches a driving route between two points from the public OSRM server on an IO thread and
 * returns it as Pt points in lat/lon order. Up to 24 routes are kept in a least-recently-used map
 * keyed by rounded coordinates, and every access locks on that map. A failed request, or a route
 * with fewer than two points, yields just the two endpoints.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.osmdroid.config.Configuration

/** Road routing via OSRM, with an in-memory cache
 *  and graceful fallback to a straight segment. */
object Routing {
    /**
     * With access order set to true, each read moves an entry to the end, so the 25th insert
     * evicts the least recently used route.
     */
    private val cache = object : LinkedHashMap<String, List<Pt>>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, List<Pt>>?) = size > 24
    }

    /**
     * Rounding to four decimals lets nearby points share a route, e.g. 52.12344 and 52.12341 both
     * become 52.1234.
     */
    private fun key(a: Pt, b: Pt) = "%.4f,%.4f;%.4f,%.4f".format(java.util.Locale.US, a.lat, a.lon, b.lat, b.lon)

    /** Real road polyline from [a] to [b], or the straight segment if the network is
     *  unavailable. Never throws. */
    suspend fun road(a: Pt, b: Pt): List<Pt> {
        val k = key(a, b)
        synchronized(cache) { cache[k] }?.let { return it }
        val result = withContext(Dispatchers.IO) {
            try {
                // OSRM takes lon,lat pairs, the reverse of Pt, so the arguments are swapped here.
                val url = (System.getProperty("osrm.base") ?: "https://router.project-osrm.org") + "/route/v1/driving/" +
                    "%.6f,%.6f;%.6f,%.6f?overview=full&geometries=geojson".format(
                    java.util.Locale.US, a.lon, a.lat, b.lon, b.lat
                )
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 6000; conn.readTimeout = 8000
                conn.setRequestProperty("User-Agent", Configuration.getInstance().userAgentValue)
                try {
                    val body = conn.inputStream.bufferedReader().readText()
                    val coords = JSONObject(body).getJSONArray("routes")
                        .getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates")
                    List(coords.length()) { i ->
                        val c = coords.getJSONArray(i); Pt(c.getDouble(1), c.getDouble(0)) // [lon,lat] -> Pt(lat,lon)
                    }
                } finally { conn.disconnect() }
            } catch (_: Throwable) { null }
        }
        // Only real routes are cached; the straight fallback is retried next time.
        if (result != null && result.size >= 2) {
            synchronized(cache) { cache[k] = result }
            return result
        }
        return listOf(a, b)
    }
}
