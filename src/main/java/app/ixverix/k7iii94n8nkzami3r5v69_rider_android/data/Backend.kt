/*
 * Singleton object exposing one compile-time constant base URL string.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

object Backend {
    const val BASE_URL = "https://rider-backend.example"
}
