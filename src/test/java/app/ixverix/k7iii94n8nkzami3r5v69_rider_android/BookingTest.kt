/*
 * Two Robolectric tests drive the real screens against the stub servers through App. The first
 * links Ana, books a ride between typed coordinates, and checks the driver, the drop-off point and
 * the fare. The second books any available driver, extends the search by 15 minutes, then cancels
 * and checks that the cancelled ride heads the list.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.DriverRates
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Fare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    @Test
    fun bookingSendsTheQuotedRide() = App().use { app ->
        app.launch().signUp().linkAna()
        // Coordinates are typed as "lat, lon" text in the pickup and drop-off fields.
        app.type("Pickup", "-33.8731, 151.2065")
        app.type("Drop-off", "-33.9399, 151.1753")
        app.click("Book")
        assertTrue(app.until { app.ride != null })
        val ride = app.ride!!
        assertEquals("Ana Lee", ride.driver?.name)
        assertEquals(-33.9399, ride.dropoffAt!!.lat, 1e-9)
        val config = app.vm.state.value.config
        // The expected fare is recomputed with default DriverRates and the config's Uber and DiDi
        // settings over the ride's own km and minutes.
        assertEquals(Fare.driver(DriverRates(), config.uber, config.didi, ride.km, ride.minutes), ride.fare, 1e-9)
        assertTrue(app.until { app.shows("Waiting for your driver") })
        // Wait-time choices belong only to "any driver" bookings, so a ride with a chosen driver
        // must not show them.
        assertFalse(app.shows("Keep looking"))
    }
}

@RunWith(RobolectricTestRunner::class)
class SearchingRideTest {
    @Test
    fun aSearchingRideCanBeExtendedAndCancelled() = App().use { app ->
        app.launch().signUp().linkAna()
        app.click("Any available driver")
        app.type("Pickup", "-33.8731, 151.2065")
        app.type("Drop-off", "-33.9399, 151.1753")
        app.click("Book")
        assertTrue(app.until { app.shows("Finding you a driver") })
        val wait = app.ride!!.waitMinutes
        app.click("Keep looking 15 more min")
        assertTrue(app.until { app.ride?.waitMinutes == wait + 15 })
        app.click("Cancel ride")
        // The heading is matched in upper case, because SectionLabel uppercases "Where to?".
        assertTrue(app.until { app.ride == null && app.shows("WHERE TO?") })
        assertEquals("cancelled", app.vm.state.value.rides.first().status)
    }
}
