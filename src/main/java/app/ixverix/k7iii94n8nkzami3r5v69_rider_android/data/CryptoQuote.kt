/*
 * What the rider pays in crypto for a ride: the coin, the amount in that coin and the address to
 * send it to. Empty until the driver accepts crypto for the ride.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class CryptoQuote(val coin: String = "", val amount: Double = 0.0, val address: String = "")
