/*
 * Holds one ride request as a serializable value, where the schedule time, wait, notes and
 * coordinates are optional.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be absent from the input, but every field without a
 * default must be present.
 */
@Serializable
data class CreateRide(
    val slug: String,
    val riderName: String,
    val riderMobile: String,
    val pickup: String,
    val dropoff: String,
    val km: Double,
    val minutes: Double,
    val scheduledAt: String? = null,
    val notes: String = "",
    val waitMinutes: Int? = null,
    val pickupLat: Double? = null,
    val pickupLon: Double? = null,
    val dropoffLat: Double? = null,
    val dropoffLon: Double? = null,
)
