/*
 * Checks finished rides end to end. Book return refills the form from a completed ride and Done
 * clears it. The Trips tab deletes rides one at a time or all together, each behind a Delete
 * confirmation, and the backend is checked afterwards.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Api
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.LocalStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FinishedRideTest {
    @Test
    fun bookReturnFillsTheFormAndDoneLeavesTheRide() = App(App.ride("completed"), App.ride("completed", "r2")).use { app ->
        app.launch().signUp()
        app.click("Book return")
        // Book return puts Airport as pickup and Town Hall as drop-off, and the current ride is
        // r2, the second one seeded.
        assertEquals("Airport" to "Town Hall", app.vm.state.value.let { it.pickup to it.dropoff })
        assertEquals("r2", app.ride?.id)
        app.click("Done")
        // After Done no ride is current, and home shows the form with Airport still filled in.
        assertTrue(app.until { app.ride == null && app.shows("WHERE TO?") && app.shows("Airport") })
    }
}

@RunWith(RobolectricTestRunner::class)
class TripsTest {
    @Test
    fun finishedTripsAreDeletedOneOrAllAtOnce() = App(App.ride("cancelled"), App.ride("cancelled", "r2"), App.ride("cancelled", "r3")).use { app ->
        app.launch().signUp()
        app.click("Trips")
        app.click("Delete trip")
        app.click("Delete")
        // One delete leaves two of the three cancelled rides.
        assertTrue(app.until { app.vm.state.value.rides.size == 2 })
        app.click("Clear finished")
        app.click("Delete")
        assertTrue(app.until { app.shows("No trips yet") })
        val key = LocalStore(RuntimeEnvironment.getApplication()).riderKey
        // The rides are gone from the backend too, fetched straight through Api with the stored
        // rider key.
        assertEquals(emptyList<Any>(), runBlocking { Api().rides(key) }.rides)
    }
}
