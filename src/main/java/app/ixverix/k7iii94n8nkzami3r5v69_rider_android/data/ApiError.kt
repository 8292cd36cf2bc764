/*
 * Error body decoded from JSON; a missing field falls back to the default message.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(val error: String = "Something went wrong.")
