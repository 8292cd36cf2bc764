/*
 * Holds one serializable driver position snapshot; every field has a default, so JSON missing keys
 * still decodes.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class DriverAt(val lat: Double = 0.0, val lon: Double = 0.0, val heading: Double = 0.0, val at: String = "")
