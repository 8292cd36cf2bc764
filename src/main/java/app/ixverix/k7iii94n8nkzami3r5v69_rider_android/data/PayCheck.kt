/*
 * The server's check of a crypto payment: its state, such as "pending", "seen" or "confirmed".
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class PayCheck(val state: String = "")
