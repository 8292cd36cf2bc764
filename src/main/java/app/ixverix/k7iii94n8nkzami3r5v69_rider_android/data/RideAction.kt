/*
 * Serializable ride action; only id and action are required, while reason, minutes and method fall
 * back to defaults.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class RideAction(
    val id: String,
    val action: String,
    val reason: String = "",
    val minutes: Int? = null,
    val method: String? = null,
)
