/*
 * Serializable holder for two Double prices, each defaulting to zero when absent.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class AudPrices(
    val btc: Double = 0.0,
    val eth: Double = 0.0,
)
