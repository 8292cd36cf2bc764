/*
 * Models the rider app's screen state as one immutable data class whose computed properties derive
 * driver choice, booking eligibility and the ride featured on Home. These properties recompute on
 * every access from drivers, selectedSlug, rides and dismissed, so any change is made by copying
 * the state. Setting selectedSlug to ANY_DRIVER turns off real-driver selection and lets canBook
 * pass on its own.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

data class RiderState(
    val name: String = "",
    val mobile: String = "",
    val drivers: List<PublicDriver> = emptyList(),
    val selectedSlug: String = "",
    val config: AppConfig = AppConfig(),
    val rides: List<Ride> = emptyList(),
    val ridesLoaded: Boolean = false,
    val pickup: String = "",
    val dropoff: String = "",
    val pickupPoint: Place? = null,
    val dropoffPoint: Place? = null,
    val later: Boolean = false,
    val scheduledAt: Long? = null,
    val quote: Quote? = null,
    val quoting: Boolean = false,
    val booking: Boolean = false,
    val linking: Boolean = false,
    val message: String? = null,
    val tab: Int = 0,
    val dismissed: Set<String> = emptySet(),
    val waitMinutes: Int = 30,
    val locating: Boolean = false,
    val prices: AudPrices? = null,
    val payMethod: String = "",
    val termsAccepted: Boolean = false,
    val banned: Boolean = false,
) {
    /** True when "Any Available Driver" is chosen. */
    val anyDriver: Boolean get() = selectedSlug == ANY_DRIVER

    /** The selected real driver, falling back to the first one (never set when anyDriver). */
    val selected: PublicDriver?
        get() = if (anyDriver) null
                else drivers.firstOrNull { it.slug == selectedSlug } ?: drivers.firstOrNull()

    /** True when the rider can proceed — a real driver, or any-available. */
    val canBook: Boolean get() = selected != null || anyDriver

    /** Onboarded once both name and mobile are captured. */
    val onboarded: Boolean get() = name.isNotBlank() && mobile.isNotBlank()

    /**
     * The ride (if any) to show full-screen on Home — an open one, else a
     * just-ended one that hasn't been dismissed. An ended ride created three
     * or more hours ago is not shown.
     */
    val current: Ride?
        get() {
            // An open ride wins outright, whatever its age or dismissal; only the first match in
            // list order counts.
            rides.firstOrNull { it.isOpen }?.let { return it }
            // Only a completed ride or one cancelled by the driver qualifies, and only the first
            // non-dismissed one is checked.
            val ended = rides.firstOrNull {
                (it.status == "completed" || (it.status == "cancelled" && it.cancelledBy == "driver")) &&
                    !dismissed.contains(it.id)
            } ?: return null
            // An unparseable createdAt hides the ride; one created two hours ago gives 7,200,000
            // ms, under the limit, so it shows.
            val at = Dates.parse(ended.createdAt) ?: return null
            // 3 hours in milliseconds
            return if (System.currentTimeMillis() - at < 10_800_000L) ended else null
        }
}
