package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components

import org.osmdroid.util.GeoPoint

/**
 * Latitude/longitude pair; geo builds a fresh osmdroid GeoPoint on every read.
 */
data class Pt(val lat: Double, val lon: Double) { val geo: GeoPoint get() = GeoPoint(lat, lon) }
