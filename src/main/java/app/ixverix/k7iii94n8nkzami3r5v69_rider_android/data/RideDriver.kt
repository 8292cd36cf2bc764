/*
 * The driver assigned to a ride, as the rides endpoints send it.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class RideDriver(
    val slug: String = "",
    val name: String = "",
    val mobile: String = "",
    val vehicle: PublicVehicle? = null,
)
