/*
 * Holds two composable lambdas that each draw a filled Material icon tinted from Izz, built once
 * so every caller reuses the same instance.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz

/**
 * Icons for the map picker's close and recentre buttons.
 */
internal object ComposableSingletonsMapPicker {
    /**
     * The close icon takes the text tint and a spoken label for accessibility.
     */
    val closeIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, "Close", tint = Izz.text) }

    /**
     * The location icon uses the brand tint instead.
     */
    val myLocationIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.MyLocation, "My location", tint = Izz.brand)
    }
}
