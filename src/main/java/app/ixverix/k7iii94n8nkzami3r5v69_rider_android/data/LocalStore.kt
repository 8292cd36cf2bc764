/*
 * Keeps the rider profile, settings and a cached driver list in one private preferences file. Each
 * property reads or writes its own key on every access, with no in-memory copy. Writes use
 * apply(), which persists asynchronously.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import android.content.Context
import android.content.SharedPreferences
import java.security.SecureRandom
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** On-device persistence in private shared preferences. */
class LocalStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("izziii_rider", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets stored driver JSON with extra fields still decode; encodeDefaults
     * writes every field.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Created on first read from 32 random bytes as 64 lowercase hex characters, then stored so
     * later reads return the same key.
     */
    val riderKey: String
        get() = prefs.getString("rider_key", null) ?: run {
            val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
            val key = bytes.joinToString("") { "%02x".format(it) }
            prefs.edit().putString("rider_key", key).apply()
            key
        }

    var name: String
        get() = prefs.getString("name", "") ?: ""
        set(v) { prefs.edit().putString("name", v).apply() }

    var mobile: String
        get() = prefs.getString("mobile", "") ?: ""
        set(v) { prefs.edit().putString("mobile", v).apply() }

    var selectedSlug: String
        get() = prefs.getString("selected", "") ?: ""
        set(v) { prefs.edit().putString("selected", v).apply() }

    var referrerChecked: Boolean
        get() = prefs.getBoolean("referrer_checked", false)
        set(v) { prefs.edit().putBoolean("referrer_checked", v).apply() }

    var termsVersion: Int
        get() = prefs.getInt("terms_version", 0)
        set(v) { prefs.edit().putInt("terms_version", v).apply() }

    var payMethod: String
        get() = prefs.getString("pay_method", "") ?: ""
        set(v) { prefs.edit().putString("pay_method", v).apply() }

    /**
     * A missing key decodes "[]" to an empty list; malformed or incompatible JSON also yields an
     * empty list instead of throwing.
     */
    var drivers: List<PublicDriver>
        get() = runCatching {
            json.decodeFromString(ListSerializer(PublicDriver.serializer()), prefs.getString("drivers", "[]") ?: "[]")
        }.getOrDefault(emptyList())
        set(v) { prefs.edit().putString("drivers", json.encodeToString(ListSerializer(PublicDriver.serializer()), v)).apply() }
}
