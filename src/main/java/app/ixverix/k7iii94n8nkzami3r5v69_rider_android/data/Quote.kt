package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

// The priced quote for a trip from pickup to dropoff.
data class Quote(
    val pickup: String, val dropoff: String, val km: Double, val minutes: Double, val fare: Double,
    val estimateA: Double, val estimateB: Double, val scheduledAt: Long?,
    val from: Place? = null, val to: Place? = null,
)
