/*
 * The envelope that the rides endpoints answer with: the ride as the server now holds it.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class RideResponse(val ride: Ride)
