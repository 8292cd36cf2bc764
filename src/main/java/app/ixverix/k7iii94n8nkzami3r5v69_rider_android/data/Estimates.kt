/*
 * Default per-platform rate sets; serialized data missing either field falls back to these values.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class Estimates(
    val uber: RateSet = RateSet(2.85, 1.25, 0.42, 3.3, 12.5),
    val didi: RateSet = RateSet(2.6, 1.2, 0.4, 3.1, 12.0),
)
