/*
 * The app's colours and the Material 3 theme that MainActivity wraps the app in.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Dark text on the light backgrounds; brand, green and red tell states apart. */
object Izz {
    val brand = Color(0xFF1E6FD9)
    val text = Color(0xFF14171C)
    val muted = Color(0xFF5F6673)
    val bg = Color(0xFFF6F7F9)
    val surface = Color(0xFFFFFFFF)
    val surface2 = Color(0xFFE4E7EC)
    val green = Color(0xFF178A45)
    val red = Color(0xFFC62828)
}

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Izz.brand, onPrimary = Color.White, background = Izz.bg, onBackground = Izz.text,
            surface = Izz.surface, onSurface = Izz.text, surfaceVariant = Izz.surface2,
            onSurfaceVariant = Izz.muted, error = Izz.red,
        ),
        content = content,
    )
}
