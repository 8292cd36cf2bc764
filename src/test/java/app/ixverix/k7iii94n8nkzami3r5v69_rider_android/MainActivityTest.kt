/*
 * Walks a new rider from the onboarding form through the terms screen to the tabbed home, checking
 * that the terms cannot be accepted while unticked.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun newRiderSeesOnboardingThenTermsThenTheTabs() = App().use { app ->
        app.launch()
        // The screen's texts are the failure message, so a wrong screen reports what it showed.
        assertTrue(app.texts().toString(), app.shows("Get started") && app.shows("Your name"))
        assertFalse(app.shows("Agree and continue"))
        app.type("Your name", "Riley Rider")
        app.type("Mobile", "0400 555 666")
        app.click("Get started")
        assertTrue(app.shows("Before you ride"))
        app.click("Agree and continue")
        assertTrue("terms are not accepted unticked", app.shows("Before you ride"))
        // Only after the box is ticked does Agree and continue move on.
        app.click("I have read and agree")
        app.click("Agree and continue")
        assertTrue(app.texts().toString(), app.shows("Home") && app.shows("Trips") && app.shows("Link driver"))
    }
}
