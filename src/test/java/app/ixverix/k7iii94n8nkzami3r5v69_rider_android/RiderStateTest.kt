/*
 * Unit-checks which ride RiderState.current picks. An open ride wins over anything, and an ended
 * ride counts only when it is recent, undismissed and not cancelled by the rider.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Dates
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Ride
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RiderStateTest {
    /**
     * Gives the ISO time h hours before now, so 0.1 hours is 360,000 ms back.
     */
    private fun hoursAgo(h: Double) = Dates.toIso(System.currentTimeMillis() - (h * 3_600_000).toLong())

    @Test
    fun anOpenRideComesFirstWhateverItsAge() {
        val done = Ride("a", "completed", createdAt = hoursAgo(0.1))
        val open = Ride("b", "arrived", createdAt = hoursAgo(30.0))
        // The open ride is chosen even though it is 30 hours old and dismissed.
        assertEquals("b", RiderState(rides = listOf(done, open), dismissed = setOf("b")).current?.id)
    }

    @Test
    fun anEndedRideShowsOnlyUndismissedUnderThreeHoursAndWhenTheDriverCancelled() {
        fun current(ride: Ride, dismissed: Set<String> = emptySet()) = RiderState(rides = listOf(ride), dismissed = dismissed).current?.id
        assertEquals("a", current(Ride("a", "completed", createdAt = hoursAgo(2.0))))
        assertEquals("a", current(Ride("a", "cancelled", cancelledBy = "driver", createdAt = hoursAgo(1.0))))
        assertNull(current(Ride("a", "cancelled", cancelledBy = "rider", createdAt = hoursAgo(1.0))))
        assertNull(current(Ride("a", "completed", createdAt = hoursAgo(1.0)), setOf("a")))
        // At 3.1 hours the ride is past the three-hour window, and an empty createdAt also gives
        // no current ride.
        assertNull(current(Ride("a", "completed", createdAt = hoursAgo(3.1))))
        assertNull(current(Ride("a", "completed", createdAt = "")))
    }
}
