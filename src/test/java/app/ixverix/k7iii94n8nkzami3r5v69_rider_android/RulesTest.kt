/*
 * Unit-checks the driver fare against two platform rate sets and the parsing of a driver slug from
 * text.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.DriverRates
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Fare
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RateSet
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.parseDriverSlug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest {
    @Test
    fun theDriversFareBeatsTheCheaperPlatformByAtLeastTwelvePercent() {
        val own = DriverRates(flagfall = 17.0, perKm = 0.0, perMin = 0.0, minFare = 0.0, beatPercent = 10.0)
        // The cheaper platform is 18, and 12 percent below that is 15.84. The own fare of 17 is
        // above it and the expected 15.8 is below it, even though beatPercent is only 10.
        assertEquals(15.8, Fare.driver(own, RateSet(minFare = 20.0), RateSet(minFare = 18.0), 1.0, 1.0), 1e-9)
        // An own fare of 12 is already under that cap, so it is kept as is.
        assertEquals(12.0, Fare.driver(own.copy(flagfall = 1.0, minFare = 12.0), RateSet(minFare = 20.0), RateSet(minFare = 18.0), 1.0, 1.0), 1e-9)
        // A 50 percent beat on the cheaper platform's 20 gives 10.
        assertEquals(10.0, Fare.driver(own.copy(beatPercent = 50.0), RateSet(minFare = 20.0), RateSet(minFare = 30.0), 1.0, 1.0), 1e-9)
    }

    @Test
    fun aDriverSlugComesFromALinkTheSchemeOrABareCode() {
        // Spaces are trimmed, the query is dropped and the slug is lowercased.
        assertEquals("ana-lee", parseDriverSlug(" https://m.rider.example/d/Ana-Lee?x=1 "))
        assertEquals("ana", parseDriverSlug("ANA"))
        // A single letter and text with spaces both give null.
        assertNull(parseDriverSlug("a"))
        assertNull(parseDriverSlug("not a code"))
    }
}
