/*
 * Holds one ride record decoded with kotlinx.serialization, and derives flag, open and live checks
 * by matching the raw status string against fixed lists.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

/**
 * Only id and status are required when decoding; any other absent field takes its default, such as
 * an empty string, zero, false, null, or 15 for waitMinutes.
 */
@Serializable
data class Ride(
    val id: String,
    val status: String,
    val pickup: String = "",
    val dropoff: String = "",
    val km: Double = 0.0,
    val minutes: Double = 0.0,
    val scheduledAt: String = "",
    val fare: Double = 0.0,
    val estimateA: Double = 0.0,
    val estimateB: Double = 0.0,
    val overflow: Boolean = false,
    val offerExpiresAt: String = "",
    val searching: Boolean = false,
    val waitUntil: String = "",
    val waitMinutes: Int = 15,
    val cancelledBy: String = "",
    val createdAt: String = "",
    val flagged: Boolean = false,
    val paidVia: String = "",
    val cryptoQuote: CryptoQuote = CryptoQuote(),
    val payCheck: PayCheck? = null,
    val pickupAt: LatLon? = null,
    val dropoffAt: LatLon? = null,
    val driverAt: DriverAt? = null,
    val driver: RideDriver? = null,
) {
    /** True once a named driver is assigned and the ride is accepted or further along. */
    val canFlag: Boolean
        get() = (driver?.name?.isNotBlank() == true) &&
            (status in listOf("accepted", "arrived", "onboard", "completed", "cancelled"))

    /**
     * Open covers the live statuses plus "no_driver"; "completed", "cancelled" and any unlisted
     * status count as neither open nor live.
     */
    val isOpen: Boolean get() = status in listOf("offered", "accepted", "arrived", "onboard", "no_driver")
    /**
     * For example, "offered" is both live and open, while "no_driver" is open but not live.
     */
    val isLive: Boolean get() = status in listOf("offered", "accepted", "arrived", "onboard")
}
