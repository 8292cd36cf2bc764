/*
 * Describes which payment methods a driver publicly accepts.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode as cash accepted, no crypto, no link.
 */
@Serializable
data class PublicPayments(
    val squareLink: String? = null,
    val acceptsCash: Boolean = true,
    val crypto: Boolean = false,
)
