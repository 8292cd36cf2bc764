package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

/**
 * A driver's public profile together with its fare estimates.
 */
@Serializable
data class PublicDriverResponse(
    val driver: PublicDriver,
    val estimates: Estimates = Estimates(),
)
