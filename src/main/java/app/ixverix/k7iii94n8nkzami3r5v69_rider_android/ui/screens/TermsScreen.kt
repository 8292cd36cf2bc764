/*
 * Shows a terms-acceptance gate and a final banned screen in Jetpack Compose. TermsScreen lays out
 * a scrollable summary of rules, a warning block and two web links above a pinned area. There, a
 * checkbox must be ticked before the continue button is enabled. Acceptance leaves the screen only
 * through the onAccept callback, and the screen itself holds nothing but the checkbox state.
 * BannedScreen takes no callbacks and offers only a link to the terms page. Both screens reuse the
 * private LinkText and make Izz.text the default content color for everything they draw.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.PrimaryButton
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.SurfaceCard
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.VSpace
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz

const val TERMS_VERSION = 1

/**
 * Each entry becomes one bullet in the card, in list order. The spacing loop reads lastIndex, so
 * adding or removing an entry needs no other change.
 */
private val POINTS = listOf(
    "Veloria is software only. When a driver accepts your booking, your contract for the ride is with that driver, who is an independent operator.",
    "You pay the driver directly. Veloria never charges you or holds your money.",
    "Treat drivers with respect. Threats, harassment, abuse, damage or discrimination are not tolerated.",
    "Be honest: no fake bookings, false payment claims, unpaid fares or false flags.",
)

@Composable
fun TermsScreen(onAccept: () -> Unit) {
    val context = LocalContext.current
    // rememberSaveable keeps the tick through rotation and activity recreation. The initial false
    // means the continue button always starts disabled.
    var checked by rememberSaveable { mutableStateOf(false) }
    // Local helper that captures context. The path is appended straight to the fixed base address,
    // so it must begin with a slash, as in "/terms".
    fun openLink(path: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://veloria.example$path"))
        context.startActivity(intent)
    }

    // Text and Icon calls below that set no color of their own pick up Izz.text from this
    // provider.
    CompositionLocalProvider(LocalContentColor provides Izz.text) {
        // The body column is weighted 1f, so it takes whatever height is left and scrolls, which
        // keeps the accept area pinned at the bottom however long the text grows. The bar paddings
        // keep content clear of the status and navigation bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Izz.bg)
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            // Scrollable body
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(24.dp),
            ) {
                Icon(Icons.Filled.Gavel, contentDescription = null, tint = Izz.brand, modifier = Modifier.size(34.dp))
                VSpace(14)
                Text("Before you ride", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                VSpace(6)
                Text(
                    "Please read and accept the Veloria Terms of Use and Privacy Policy to use the app.",
                    color = Izz.muted,
                )
                VSpace(20)

                SurfaceCard {
                    // Gaps go only between bullets. With four points, i runs from 0 to 3 and
                    // lastIndex is 3, so three 10-unit gaps are drawn and none follows the last
                    // bullet.
                    POINTS.forEachIndexed { i, p ->
                        Text("• $p", style = MaterialTheme.typography.bodyMedium)
                        if (i < POINTS.lastIndex) VSpace(10)
                    }
                }

                VSpace(12)
                BanWarning()

                VSpace(16)
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    LinkText("Read full Terms of Use") { openLink("/terms") }
                    LinkText("Privacy Policy") { openLink("/privacy") }
                }
            }

            // Pinned accept area
            Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
                // The whole row flips the checkbox, which gives a larger touch target than the box
                // alone. Clipping before clickable keeps the ripple inside the rounded corners.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .clickable { checked = !checked }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The box writes the same state through its own callback, so tapping the box
                    // or the row label both end at one variable.
                    Checkbox(
                        checked = checked,
                        onCheckedChange = { checked = it },
                        colors = CheckboxDefaults.colors(checkedColor = Izz.brand, uncheckedColor = Izz.muted, checkmarkColor = Izz.bg),
                    )
                    Text("I have read and agree to the Terms of Use and Privacy Policy", style = MaterialTheme.typography.bodyMedium)
                }
                VSpace(10)
                // enabled is bound to checked, so onAccept can fire only while the box is ticked.
                // Unticking disables the button again.
                PrimaryButton(text = "Agree and continue", onClick = onAccept, enabled = checked, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * Red-tinted block at 12 percent alpha. Top alignment keeps the icon beside the heading line when
 * the body text wraps onto several lines.
 */
@Composable
private fun BanWarning() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Izz.red.copy(alpha = 0.12f))
            .padding(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(Icons.Filled.Block, contentDescription = null, tint = Izz.red, modifier = Modifier.size(20.dp))
        Column(modifier = Modifier.padding(start = 12.dp)) {
            Text("Zero tolerance", color = Izz.red, fontWeight = FontWeight.Bold)
            VSpace(2)
            Text(
                "Misuse, abuse or fraudulent activity will result in a permanent ban from Veloria. " +
                    "Drivers can flag riders, and flagged riders may lose access to the app for good.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Because clickable comes before padding in the modifier chain, the 6 dp vertical padding lies
 * inside the tap area. That makes the hit target taller than the text.
 */
@Composable
private fun LinkText(text: String, onClick: () -> Unit) {
    Text(
        text,
        color = Izz.brand,
        fontWeight = FontWeight.SemiBold,
        textDecoration = TextDecoration.Underline,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
    )
}

/**
 * Offers no callback and no way forward. The only action opens the terms page with its own intent,
 * because openLink is local to TermsScreen and cannot be reached from here.
 */
@Composable
fun BannedScreen() {
    val context = LocalContext.current
    CompositionLocalProvider(LocalContentColor provides Izz.text) {
        Box(
            modifier = Modifier.fillMaxSize().background(Izz.bg).padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Filled.Block, contentDescription = null, tint = Izz.red, modifier = Modifier.size(48.dp))
                VSpace(16)
                Text("Access removed", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                VSpace(8)
                Text(
                    "This account has been permanently banned from Veloria for breaching the Terms of Use. " +
                        "If you think this is a mistake, email hello@veloria.example.",
                    color = Izz.muted,
                    textAlign = TextAlign.Center,
                )
                VSpace(16)
                // Same view intent that TermsScreen builds for "/terms", written out in full here.
                LinkText("Read the Terms of Use") {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://veloria.example/terms"))
                    context.startActivity(intent)
                }
            }
        }
    }
}
