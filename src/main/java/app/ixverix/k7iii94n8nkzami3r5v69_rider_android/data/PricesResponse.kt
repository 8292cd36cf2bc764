/*
 * The envelope of GET /api/app/prices: coin prices in Australian dollars.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class PricesResponse(val aud: AudPrices = AudPrices())
