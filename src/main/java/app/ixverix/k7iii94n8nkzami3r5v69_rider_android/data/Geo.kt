/*
 * Converts between typed addresses and coordinates for Australia using the platform geocoder,
 * reads the phone's position, and estimates trip distance and travel time. find and suggest turn
 * text into Place values inside a fixed bounding box. herePlace picks a position from cached fixes
 * or a one-shot fix from currentFix, then names it through reverse, which falls back to
 * reverseFallback's coordinate text. minutes takes a distance in kilometres, such as one from
 * roadKm. The object keeps no mutable state; the AU locale is the only shared value, and every
 * Geocoder built here uses it.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * On-device address help, built on the platform [Geocoder] and [LocationManager].
 */
object Geo {

    /**
     * Locale passed to every Geocoder here, so address lines come back in Australian English
     * formatting.
     */
    val AU: Locale = Locale.forLanguageTag("en-AU")

    /*
     * Looks up an address, limited to a bounding box around Australia.
     * Returns null when nothing is found; throws when the phone has no geocoder.
     */
    suspend fun find(context: Context, query: String): Place? = withContext(Dispatchers.IO) {
        // Without this check, constructing and querying a Geocoder on a phone with no backend
        // cannot produce a result, so callers get an explicit error instead.
        if (!Geocoder.isPresent()) {
            throw IllegalStateException(
                "This phone can't look up addresses.",
            )
        }
        // The box arguments are lower-left latitude and longitude, then upper-right latitude and
        // longitude. A null or empty result list ends in null, and an IOException from the
        // geocoder is not caught here, unlike in suggest.
        val hit = Geocoder(context, AU)
            .getFromLocationName(query, 1, -44.0, 112.0, -10.0, 154.0)
            ?.firstOrNull()
            ?: return@withContext null
        // A hit with no first address line is labelled with the raw query, so the Place always has
        // a label.
        val label = hit.getAddressLine(0)?.removeSuffix(", Australia") ?: query
        return@withContext Place(label, hit.latitude, hit.longitude)
    }

    /*
     * Address suggestions: up to `limit` distinct matches inside the same Australia box.
     * Queries shorter than 3 characters, a missing geocoder or a failed lookup give an
     * empty list.
     */
    suspend fun suggest(context: Context, query: String, limit: Int = 5): List<Place> =
        withContext(Dispatchers.IO) {
            // The trimmed length is checked, so "  ab  " counts as 2 characters and returns an
            // empty list without a lookup.
            if (query.trim().length < 3 || !Geocoder.isPresent()) return@withContext emptyList()
            // runCatching turns geocoder exceptions into null, and orEmpty then turns that null
            // into an empty list.
            runCatching {
                Geocoder(context, AU)
                    .getFromLocationName(query.trim(), limit, -44.0, 112.0, -10.0, 154.0)
            }.getOrNull()
                .orEmpty()
                .mapNotNull { hit ->
                    hit.getAddressLine(0)?.removeSuffix(", Australia")?.let {
                        // Hits without a first address line are dropped instead of being labelled
                        // with the query, as find would do.
                        Place(it, hit.latitude, hit.longitude)
                    }
                }
                .distinctBy { it.label }
                .take(limit)
        }

    /* The phone's position as an address label, or null when no position is available. */
    suspend fun here(context: Context): String? = herePlace(context)?.label

    /*
     * The phone's position as a Place. Prefers a last-known fix under five minutes old,
     * then a fresh fix, then any last-known fix; null when none is available.
     */
    @Suppress("MissingPermission")
    suspend fun herePlace(context: Context): Place? {
        // Only enabled providers are read, so a phone with location switched off gives an empty
        // list and leads to null.
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = lm.getProviders(true)

        // The fallbacks run in order: the newest fix under 300,000 ms old, then a fresh fix that
        // can take up to 12 s, then the newest cached fix of any age. A fix 10 minutes old is
        // skipped at first but can still be used if no fresh fix arrives.
        val lastLoc = providers
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .filter { System.currentTimeMillis() - it.time < 5 * 60_000 }
            .maxByOrNull { it.time }
            ?: currentFix(lm, providers)
            ?: providers
                .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
                .maxByOrNull { it.time }
            ?: return null

        // reverse never returns null, so a found position always yields a label, if only its
        // coordinates.
        val label = reverse(context, lastLoc.latitude, lastLoc.longitude)
        return Place(label, lastLoc.latitude, lastLoc.longitude)
    }

    /*
     * Newest last-known position over all enabled providers, as coordinates, without
     * waiting on a fix. Null when none is known or the lookup fails.
     */
    @Suppress("MissingPermission")
    fun lastKnown(context: Context): Pair<Double, Double>? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The outer runCatching also covers getProviders, so any failure here gives null instead
        // of an exception.
        val best = runCatching {
            lm.getProviders(true)
                .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
                .maxByOrNull { it.time }
        }.getOrNull() ?: return null
        return best.latitude to best.longitude
    }

    /* Coordinates as text, used when a position can't be named. */
    fun reverseFallback(lat: Double, lon: Double): String =
        "%.5f, %.5f".format(Locale.US, lat, lon)

    /*
     * Turns coordinates into an address label; falls back to the coordinates themselves
     * when there is no geocoder or the lookup finds nothing.
     */
    suspend fun reverse(context: Context, lat: Double, lon: Double): String =
        withContext(Dispatchers.IO) {
            // Computed first so both the missing-geocoder case and a failed or empty lookup return
            // the same text.
            val fallback = reverseFallback(lat, lon)
            if (!Geocoder.isPresent()) return@withContext fallback
            runCatching {
                // IOException and other geocoder errors become null through getOrNull and fall
                // through to the coordinate text.
                Geocoder(context, AU).getFromLocation(lat, lon, 1)
            }.getOrNull()?.firstOrNull()
                ?.getAddressLine(0)?.removeSuffix(", Australia")
                ?: fallback
        }

    /*
     * Exact coordinates such as "-31.9601,115.8612" or "-31.9601, 115.8612".
     * Returns a Place labelled with the trimmed text, or null if it isn't a coordinate pair.
     */
    fun parseCoords(text: String): Place? {
        // Each number must contain a decimal point, so "-31,115" returns null. The integer part
        // allows up to 2 digits for latitude and 3 for longitude. Surrounding spaces are allowed.
        val m = Regex("""^\s*(-?\d{1,2}\.\d+)\s*,\s*(-?\d{1,3}\.\d+)\s*$""").find(text) ?: return null
        val lat = m.groupValues[1].toDoubleOrNull() ?: return null
        val lon = m.groupValues[2].toDoubleOrNull() ?: return null
        return Place(text.trim(), lat, lon)
    }

    /*
     * One fresh fix from GPS, else the network provider, giving up after 12 seconds.
     * Returns null when neither provider is enabled or the timeout passes.
     */
    @Suppress("MissingPermission")
    private suspend fun currentFix(lm: LocationManager, providers: List<String>): Location? {
        // GPS is preferred when both providers are enabled. The else branch returns null from
        // currentFix before any listener is registered.
        val provider = when {
            LocationManager.GPS_PROVIDER in providers -> LocationManager.GPS_PROVIDER
            LocationManager.NETWORK_PROVIDER in providers -> LocationManager.NETWORK_PROVIDER
            else -> return null
        }
        // If the timeout elapses, the coroutine is cancelled and the invokeOnCancellation handler
        // unregisters the listener.
        return withTimeoutOrNull(12_000) {
            suspendCancellableCoroutine { cont ->
                val listener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // Unregisters at once so only the first location is delivered.
                        lm.removeUpdates(this)
                        // Checked because a late callback can arrive after the timeout has already
                        // cancelled the continuation.
                        if (cont.isActive) cont.resume(location)
                    }
                    override fun onProviderEnabled(provider: String) {}
                    override fun onProviderDisabled(provider: String) {}
                    @Deprecated("Deprecated in Java")
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                }
                // Callbacks run on the main looper, whatever thread the coroutine is on.
                lm.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                cont.invokeOnCancellation { lm.removeUpdates(listener) }
            }
        }
    }

    /* Great-circle distance times 1.3 as a road-length estimate, rounded to 0.1 km, at least 1 km. */
    fun roadKm(a: Place, b: Place): Double {
        // Haversine formula with an Earth radius of 6371 km; h is the squared half-chord between
        // the two points.
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLon = Math.toRadians(b.lon - a.lon)
        val h = Math.sin(dLat / 2).let { it * it } +
                Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) *
                Math.sin(dLon / 2).let { it * it }
        // The rounding keeps one decimal: a raw 12.34 becomes rint(123.4) / 10 = 12.3. A raw 0.6
        // rounds to 0.6 and is raised to 1.0.
        return (2.0 * 6371.0 * Math.asin(Math.sqrt(h)) * 1.3)
            .let { Math.max(1.0, Math.rint(it * 10.0) / 10.0) }
    }

    /* Travel time: average speed rises with trip length, and nothing is under 4 minutes. */
    fun minutes(km: Double): Double {
        // For example, 10 km uses 38 km/h, giving 10 / 38 × 60 ≈ 15.8, which rounds to 16 minutes.
        // 2 km uses 28 km/h, giving about 4.3, which rounds to 4 minutes, the minimum.
        val avg = if (km < 8.0) 28.0 else if (km < 25.0) 38.0 else 55.0
        return Math.max(4.0, Math.rint(km / avg * 60))
    }
}
