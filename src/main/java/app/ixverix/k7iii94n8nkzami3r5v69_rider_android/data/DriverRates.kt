/*
 * Holds serializable fare rates for a driver, each with a default, so decoding still succeeds when
 * the input omits some fields.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class DriverRates(
    val flagfall: Double = 3.50,
    val perKm: Double = 1.55,
    val perMin: Double = 0.48,
    val minFare: Double = 12.00,
    val beatPercent: Double = 15.0
)
