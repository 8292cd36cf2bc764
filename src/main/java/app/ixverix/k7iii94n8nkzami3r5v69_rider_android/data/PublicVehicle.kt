package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

// The vehicle a driver will arrive in; label joins the non-blank colour, make and model.
@Serializable
data class PublicVehicle(
    val make: String = "", val model: String = "", val colour: String = "", val plate: String? = null,
) { val label get() = listOf(colour, make, model).filter { it.isNotBlank() }.joinToString(" ") }
