/*
 * Wraps a RiderViewModel as a String-to-Unit function that passes each value to its setPickup, and
 * names that target method and its JVM signature the way a bound reference does.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("DEPRECATION") private class BookingCardSetPickupReference(receiver: Any) : FunctionReferenceImpl(1, receiver, RiderViewModel::class.java, "setPickup", "setPickup(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(value: String) { (receiver as RiderViewModel).setPickup(value) }
}
