/*
 * Declares the selectedSlug sentinel that RiderState treats as any available driver.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

const val ANY_DRIVER = "*any"
