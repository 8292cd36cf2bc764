/*
 * Covers how a ride ends, using rides seeded through App.ride: paying by crypto on an onboard
 * ride, flagging the driver of a completed ride, and a search that runs out while the app is in
 * the background. Each test waits with until for the seeded ride's screen before acting on it. The
 * background test changes the ride itself through Api and then polls for the notification the app
 * posts.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import android.app.Notification
import android.app.NotificationManager
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Api
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.LocalStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @Test
    fun payingTellsTheDriverHow() = App(App.ride("onboard")).use { app ->
        app.launch().signUp()
        assertTrue(app.until { app.shows("On your way") })
        app.click("Profile")
        // Ana is linked from Profile before the rider returns Home to pay.
        app.linkAna()
        app.click("Home")
        app.click("Crypto")
        assertTrue(app.until { app.shows("Send 0.00016 BTC to bc1qana") })
        app.click("I've paid")
        assertTrue(app.until { app.shows("Paid by crypto") && app.shows("Payment check: pending") })
    }
}

@RunWith(RobolectricTestRunner::class)
class FlagDriverTest {
    @Test
    fun flaggingNeedsAReasonAndReachesTheBackend() = App(App.ride("completed")).use { app ->
        app.launch().signUp()
        assertTrue(app.until { app.shows("Flag this driver") })
        app.click("Flag this driver")
        app.type("Tell us what happened", "rude")
        app.click("Send")
        // The four-letter reason is refused with the length hint, so the form is reopened for a
        // second try.
        assertTrue(app.shows("at least 10 characters"))
        app.click("Flag this driver")
        app.type("Tell us what happened", "Drove through two red lights.")
        app.click("Send")
        // Only the longer reason sets flagged on the ride.
        assertTrue(app.until { app.ride?.flagged == true })
    }
}

@RunWith(RobolectricTestRunner::class)
class BackgroundPollTest {
    @Test
    fun aSearchThatRunsOutIsToldInTheBackground() = App(App.ride("offered", extra = """"searching": true, "waitUntil": "2100-01-01T00:00:00.000Z",""")).use { app ->
        app.launch()
        assertTrue(app.until { app.vm.state.value.rides.firstOrNull()?.status == "offered" })
        app.background()
        val application = RuntimeEnvironment.getApplication()
        // The search starts over with a wait of a minute, which then runs out.
        runBlocking { Api().action(LocalStore(application).riderKey, "r1", "retry", minutes = 1) }
        val posted = shadowOf(application.getSystemService(NotificationManager::class.java))
        val deadline = System.currentTimeMillis() + 120_000
        // Settles one second at a time for up to two minutes, stopping as soon as any notification
        // is posted.
        while (posted.allNotifications.isEmpty() && System.currentTimeMillis() < deadline) app.settle(1000)
        // single() fails if no notification or more than one was posted.
        val notification = posted.allNotifications.single()
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT)!!.startsWith("No driver took your ride"))
        // Sending the notification's content intent must start MainActivity.
        notification.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(application).nextStartedActivity.component?.className)
    }
}
