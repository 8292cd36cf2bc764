/*
 * Computes platform and driver fares from flagfall, per-km and per-minute rates, and formats
 * amounts; driver() runs platform() on both rate sets to cap the driver's own fare.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import java.util.Locale

/** Shared fare maths. */
object Fare {

    /** Platform fare: the metered total, but never below the minimum fare. */
    fun platform(r: RateSet, km: Double, minutes: Double): Double =
        maxOf(r.minFare, r.flagfall + r.bookingFee + r.perKm * km + r.perMin * minutes)

    /**
     * The driver's own fare, capped so it always beats the cheaper of both platforms
     * by at least 12% (or the driver's higher beat percentage), rounded to one decimal.
     */
    fun driver(d: DriverRates, a: RateSet, b: RateSet, km: Double, minutes: Double): Double {
        val own = maxOf(d.minFare, d.flagfall + d.perKm * km + d.perMin * minutes)
        // Example: platforms 20 and 18 with beatPercent 10 give 18 × 0.88 = 15.84; an own fare of
        // 17 yields 15.84, rounded to 15.8.
        val beat = minOf(platform(a, km, minutes), platform(b, km, minutes)) *
            (1 - maxOf(12.0, d.beatPercent) / 100.0)
        return Math.rint(minOf(own, beat) * 10) / 10
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale.
     */
    fun money(v: Double): String = "$" + String.format(Locale.US, "%.2f", v)
}
