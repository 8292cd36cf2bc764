/*
 * Holds fixed string settings as compile-time constants and also exposes them in a name-keyed map.
 * Code can read one value directly or walk through all of them.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

/**
 * Build-time configuration values used by the app.
 */
object Config {
    /**
     * Because each value is const, it is copied into every caller at compile time. Changing one
     * means recompiling everything that reads it.
     */
    const val EXPO_PUBLIC_PROJECT_ID: String = "YOUR_PROJECT_ID"
    const val EXPO_PUBLIC_RORK_API_BASE_URL: String = "https://rider-backend.example"
    const val EXPO_PUBLIC_RORK_APP_KEY: String = "YOUR_RORK_APP_KEY"
    const val EXPO_PUBLIC_RORK_AUTH_URL: String = "https://api.rork.com"
    const val EXPO_PUBLIC_RORK_FUNCTIONS_URL: String = "https://functions-backend.example"
    const val EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY: String = "YOUR_RORK_TOOLKIT_SECRET_KEY"
    const val EXPO_PUBLIC_TEAM_ID: String = "YOUR_TEAM_ID"
    const val EXPO_PUBLIC_TOOLKIT_URL: String = "https://toolkit.rork.com"

    /**
     * Each key repeats its constant's name as a string. A constant added above is missing here
     * until a matching entry is added. mapOf keeps insertion order, so iteration follows this
     * list.
     */
    val allValues: Map<String, String> = mapOf(
        "EXPO_PUBLIC_PROJECT_ID" to EXPO_PUBLIC_PROJECT_ID,
        "EXPO_PUBLIC_RORK_API_BASE_URL" to EXPO_PUBLIC_RORK_API_BASE_URL,
        "EXPO_PUBLIC_RORK_APP_KEY" to EXPO_PUBLIC_RORK_APP_KEY,
        "EXPO_PUBLIC_RORK_AUTH_URL" to EXPO_PUBLIC_RORK_AUTH_URL,
        "EXPO_PUBLIC_RORK_FUNCTIONS_URL" to EXPO_PUBLIC_RORK_FUNCTIONS_URL,
        "EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY" to EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY,
        "EXPO_PUBLIC_TEAM_ID" to EXPO_PUBLIC_TEAM_ID,
        "EXPO_PUBLIC_TOOLKIT_URL" to EXPO_PUBLIC_TOOLKIT_URL,
    )
}
