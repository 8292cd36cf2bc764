/*
 * A payment choice with a key, a display label and an icon.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class PayOption(val key: String, val label: String, val icon: ImageVector)
