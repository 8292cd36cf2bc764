package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun newRiderSeesOnboarding() = App().use { app ->
        app.launch()
        assertTrue(app.texts().toString(), app.shows("Get started") && app.shows("Your name"))
    }
}
