/*
 * Extracts a driver slug from text the user enters.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

/** Accepts a full link, izziii://d/<slug> or a bare slug — returns lowercase slug or null. */
fun parseDriverSlug(input: String): String? {
    val s = input.trim()
    if (s.isEmpty()) return null
    // The first match wins: a /d/ segment anywhere in the text, else the whole input as a bare
    // 2–40 character slug of letters, digits and hyphens.
    val link = Regex("""/d/([A-Za-z0-9-]+)""").find(s)?.groupValues?.get(1)
        ?: Regex("""^izziii://d/([A-Za-z0-9-]+)""").find(s)?.groupValues?.get(1)
        ?: if (Regex("""^[A-Za-z0-9-]{2,40}$""").matches(s)) s else null
    return link?.lowercase()
}
