/*
 * Serializable coordinate pair; a missing field decodes as 0.0.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class LatLon(val lat: Double = 0.0, val lon: Double = 0.0)
