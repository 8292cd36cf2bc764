/*
 * Serializable fare rates; any field missing from decoded data falls back to 0.0.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class RateSet(
    val flagfall: Double = 0.0,
    val perKm: Double = 0.0,
    val perMin: Double = 0.0,
    val bookingFee: Double = 0.0,
    val minFare: Double = 0.0,
)
