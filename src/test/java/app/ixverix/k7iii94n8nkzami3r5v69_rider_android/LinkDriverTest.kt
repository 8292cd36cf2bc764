/*
 * Checks three ways a driver gets linked: a typed code answered by the backend, a deep link given
 * as the launch intent, and an install referrer present at start.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LinkDriverTest {
    @Test
    fun linkingADriverUsesTheBackendsAnswer() = App().use { app ->
        app.launch().signUp()
        app.type("Driver link or code", "nobody")
        app.click("Link driver")
        // An unknown code shows the backend's not-found message and leaves the driver list empty.
        assertTrue(app.until { app.shows("We couldn't find that driver.") })
        assertTrue(app.vm.state.value.drivers.isEmpty())
        app.linkAna()
        assertEquals(listOf("ana"), app.vm.state.value.drivers.map { it.slug })
    }
}

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @Test
    fun aDeepLinkLinksTheDriver() = App().use { app ->
        app.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://m.rider.example/d/ana"))).signUp()
        assertTrue(app.until { app.vm.state.value.drivers.any { it.slug == "ana" } })
    }
}

@RunWith(RobolectricTestRunner::class)
class InstallReferrerTest {
    @Test
    fun theInstallReferrersSlugLinksTheDriver() = App().use { app ->
        PlayReferrer.install(RuntimeEnvironment.getApplication(), "utm_source%3Dshare%26slug%3Dana")
        app.launch().signUp()
        assertTrue(app.until { app.vm.state.value.drivers.any { it.slug == "ana" } })
    }
}
