/*
 * Drives the home screen through the App test harness under Robolectric. It covers choosing or
 * removing a linked driver, filling pickup and drop-off from the map, the device location and a
 * swap, and scheduling a ride for later. Each test calls launch() and then signUp() before it
 * touches the form. It checks both the view model's state and the text on screen. Steps that wait
 * on the backend or on a lookup go through until, while plain clicks are read straight after.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Dates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DriverChoiceTest {
    @Test
    fun driversAreChosenRemovedOrLeftToAnyAvailable() = App().use { app ->
        app.launch().signUp()
        // Ben is linked by his bare code and Ana through the linkAna helper on the Profile tab, so
        // two drivers are listed before the choice is made.
        app.type("Driver link or code", "ben"); app.click("Link driver")
        app.until { app.shows("Ben Ng") }
        app.click("Profile"); app.linkAna(); app.click("Home")
        app.click("Carnival")
        // Clicking Carnival leaves ben as the selected driver, which the removal below must clear.
        assertEquals("ben", app.vm.state.value.selected?.slug)
        app.click("Remove Ben Ng")
        assertEquals(listOf("ana"), app.vm.state.value.drivers.map { it.slug })
        // With Ben removed only Ana is left, and no keep-looking prompt naming a driver appears.
        assertFalse(app.shows("Keep looking for"))
        app.click("Any available driver")
        app.click("60 min")
        app.type("Pickup", "-33.8731, 151.2065")
        app.type("Drop-off", "-33.9399, 151.1753")
        app.click("Book")
        // Choosing any available driver with a 60-minute wait makes the booked ride a search, and
        // the 60 must reach the ride unchanged.
        assertTrue(app.until { app.ride?.searching == true })
        assertEquals(60, app.ride!!.waitMinutes)
    }
}

@RunWith(RobolectricTestRunner::class)
class PlacesTest {
    @Test
    fun placesComeFromTheMapAndTheLocationAndSwap() = App().use { app ->
        app.launch().signUp()
        app.click("Pick drop-off on map")
        // The confirm is only clicked once the address lookup text has gone.
        assertTrue(app.until { !app.shows("Looking up the address") })
        app.click("Confirm this place")
        val picked = app.vm.state.value.dropoffPoint!!
        // The confirmed point's label becomes the drop-off text.
        assertEquals(picked.label, app.vm.state.value.dropoff)

        val application = RuntimeEnvironment.getApplication()
        // Both location permissions are granted, the GPS provider is enabled and a fix is
        // simulated before the click, so Use my location has a position to read.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = shadowOf(application.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -33.8731; longitude = 151.2065; time = System.currentTimeMillis() })
        app.click("Use my location")
        // The pickup text is the fix written to five decimals, so -33.8731 appears as -33.87310.
        assertTrue(app.until { app.vm.state.value.pickup == "-33.87310, 151.20650" })
        assertNotEquals(picked.label, app.vm.state.value.pickup)

        app.click("Swap")
        // Swap moves the map point into pickup and the location text into drop-off.
        assertEquals(picked, app.vm.state.value.pickupPoint)
        assertEquals("-33.87310, 151.20650", app.vm.state.value.dropoff)
    }
}

@RunWith(RobolectricTestRunner::class)
class LaterTest {
    /** Chooses the date, then the time, in the device's pickers opened by the chip [chip]. */
    private fun App.pickLater(chip: String, minutesAhead: Int): Long {
        // The target is now plus minutesAhead, and only its date, hour and minute are passed to
        // the pickers.
        val at = Calendar.getInstance().apply { add(Calendar.MINUTE, minutesAhead) }
        click(chip)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Settling between the dialogs lets the date choice be handled, so the latest dialog is
        // the time picker.
        settle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        settle()
        // The time is read back from the view model rather than from at, so callers compare
        // against what the app stored.
        return vm.state.value.scheduledAt!!
    }

    @Test
    fun aLaterRideNeedsTenMinutesAndSendsItsTime() = App().use { app ->
        app.launch().signUp().linkAna()
        app.type("Pickup", "-33.8731, 151.2065")
        app.type("Drop-off", "-33.9399, 151.1753")
        // Five minutes ahead is under the ten-minute floor, so Book shows the error and no ride is
        // created.
        val soon = app.pickLater("Later", 5)
        app.click("Book")
        assertTrue(app.until { app.shows("Pick a time at least 10 minutes from now.") })
        assertTrue(app.vm.state.value.rides.isEmpty())
        // The chip now carries the chosen time as Dates.nice formats it, so it is found by that
        // label, and 60 minutes passes the floor.
        val at = app.pickLater(Dates.nice(soon), 60)
        app.click("Book")
        assertTrue(app.until { app.ride != null })
        // The ride's scheduledAt text parses back to exactly the picked time.
        assertEquals(at, Dates.parse(app.ride!!.scheduledAt))
    }
}
