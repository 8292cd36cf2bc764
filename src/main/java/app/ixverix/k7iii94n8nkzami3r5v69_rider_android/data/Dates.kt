/*
 * Reads and writes the server's ISO-8601 times as epoch milliseconds, and formats them for the
 * trip list.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Date
import java.util.Locale

object Dates {
    /** Null for blank or unreadable text; a time without an offset is read as UTC. */
    fun parse(text: String): Long? {
        val s = text.trim()
        if (s.isEmpty()) return null
        return runCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }
            .recoverCatching { Instant.parse(s + "Z").toEpochMilli() }
            .getOrNull()
    }

    fun toIso(millis: Long): String = Instant.ofEpochMilli(millis).toString()

    /** For example "Tue 24 Dec, 3:05 pm" in the phone's time zone. */
    fun nice(millis: Long): String = SimpleDateFormat("EEE d MMM, h:mm a", Locale.getDefault()).format(Date(millis))
}
