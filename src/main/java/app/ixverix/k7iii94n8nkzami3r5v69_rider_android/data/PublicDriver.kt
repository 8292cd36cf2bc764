/*
 * A serializable driver profile where every field except slug has a default, so payloads missing
 * those fields still decode; it also derives display and first names.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class PublicDriver(
    val slug: String,
    val name: String? = null,
    val abn: String? = null,
    val accreditation: String? = null,
    val mobile: String? = null,
    val vehicle: PublicVehicle? = null,
    val rates: DriverRates? = null,
    val payments: PublicPayments = PublicPayments(),
    val online: Boolean = false,
) {
    /**
     * A null or blank name falls back to the fixed label.
     */
    val displayName: String get() = name?.takeIf { it.isNotBlank() } ?: "Your driver"
    /**
     * Takes the text before the first space, so "Ana Lee" gives "Ana" and the fallback label gives
     * "Your".
     */
    val firstName: String get() = displayName.split(" ").first()
}
