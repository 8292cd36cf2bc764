/*
 * Extends the osmdroid map view so touch can be switched off at runtime through the mutable locked
 * flag.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components

import android.content.Context
import android.view.MotionEvent
import org.osmdroid.views.MapView

/** Map view that can be locked against touch. On touch down, asks the parent not to intercept
 * so drags pan the map. */
class IzzMapView(ctx: Context, var locked: Boolean) : MapView(ctx) {
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false leaves the whole gesture unconsumed, so the map never pans or zooms
        // while locked.
        if (locked) return false
        if (ev?.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }
}
