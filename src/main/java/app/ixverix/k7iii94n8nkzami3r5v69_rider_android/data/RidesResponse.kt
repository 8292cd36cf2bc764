/*
 * Serializable payload of a ride list plus a banned flag; either field falls back to its default
 * when absent.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class RidesResponse(val rides: List<Ride> = emptyList(), val banned: Boolean = false)
