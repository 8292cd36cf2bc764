/*
 * Wraps a RiderViewModel as a no-argument function that calls its book, and names that method and
 * its JVM signature the way a bound reference does.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("DEPRECATION") private class BookingCardBookReference(receiver: Any) : FunctionReferenceImpl(0, receiver, RiderViewModel::class.java, "book", "book()V", 0), Function0<Any?> {
    override fun invoke() { (receiver as RiderViewModel).book() }
}
