/*
 * A named point on the map: the address text the rider sees and its coordinates.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

data class Place(val label: String, val lat: Double, val lon: Double)
