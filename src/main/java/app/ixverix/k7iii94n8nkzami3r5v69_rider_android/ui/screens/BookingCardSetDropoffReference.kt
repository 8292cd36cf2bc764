/*
 * Wraps a RiderViewModel as a String-to-Unit function that hands each value to its setDropoff, and
 * records the method name and JVM signature the way a bound function reference does.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("DEPRECATION") private class BookingCardSetDropoffReference(receiver: Any) : FunctionReferenceImpl(1, receiver, RiderViewModel::class.java, "setDropoff", "setDropoff(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(value: String) { (receiver as RiderViewModel).setDropoff(value) }
}
