/*
 * Checks that a profile edit is saved only with a complete mobile, both in local storage and in
 * the view model, and that a banned rider key locks the rider out.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.LocalStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Test
    fun aChangedProfileIsSavedWithAFullMobile() = App().use { app ->
        app.launch().signUp()
        app.click("Profile")
        app.type("Your name", "Sam Rider")
        app.type("Mobile", "0400 123")
        app.click("Save")
        // The short mobile blocks the save, so the name keeps its signed-up value.
        assertEquals("Riley Rider", app.vm.state.value.name)
        app.type("Mobile", "0400 999 888")
        app.click("Save")
        // A fresh LocalStore reads what was persisted rather than the view model's copy.
        val store = LocalStore(RuntimeEnvironment.getApplication())
        assertEquals("Sam Rider" to "0400 999 888", store.name to store.mobile)
        assertEquals("Sam Rider" to "0400 999 888", app.vm.state.value.let { it.name to it.mobile })
    }
}

@RunWith(RobolectricTestRunner::class)
class BannedTest {
    @Test
    fun aBannedRiderSeesAccessRemoved() {
        // The key is read before App is built and passed as a quoted JSON string, and the test
        // relies on the launched app using this same key.
        val key = LocalStore(RuntimeEnvironment.getApplication()).riderKey
        App(banned = "\"$key\"").use { app ->
            app.launch().signUp()
            assertTrue(app.until { app.shows("Access removed") })
            // A banned rider no longer sees the Profile tab.
            assertFalse(app.shows("Profile"))
        }
    }
}
