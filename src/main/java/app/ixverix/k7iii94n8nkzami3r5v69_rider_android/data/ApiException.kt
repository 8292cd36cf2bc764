/*
 * Pairs an error message with an integer status so callers can branch on it.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

class ApiException(message: String, val status: Int) : Exception(message)
