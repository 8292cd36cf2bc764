package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @Test
    fun payingTellsTheDriverHow() = App(App.ride("onboard")).use { app ->
        app.launch().signUp()
        assertTrue(app.until { app.shows("On your way") })
        app.click("Profile")
        app.linkAna()
        app.click("Home")
        app.click("Crypto")
        assertTrue(app.until { app.shows("BTC") })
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
        assertTrue(app.shows("at least 10 characters"))
        app.click("Flag this driver")
        app.type("Tell us what happened", "Drove through two red lights.")
        app.click("Send")
        assertTrue(app.until { app.ride?.flagged == true })
    }
}
