/*
 * Serializable configuration holding a URL string and two RateSet values, each field falling back
 * to its default when absent.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class AppConfig(
    val riderPlayUrl: String = "",
    val uber: RateSet = RateSet(2.85, 1.25, 0.42, 3.30, 12.50),
    val didi: RateSet = RateSet(2.60, 1.20, 0.40, 3.10, 12.00),
)
