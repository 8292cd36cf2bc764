/*
 * Collects the rider's name and mobile number on a single scrolling first-run screen and passes
 * them to the view model's saveProfile when "Get started" is pressed. OnboardingScreen keeps both
 * inputs in rememberSaveable state, so typed text survives configuration changes, and it
 * recomputes readiness on every recomposition. The button stays disabled until that check passes.
 * The private Point helper draws each of the three feature bullets as a brand-tinted icon beside a
 * line of text.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.IzzField
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.PrimaryButton
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.VSpace
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz

@Composable
fun OnboardingScreen(vm: RiderViewModel) {
    var name by rememberSaveable { mutableStateOf("") }
    // The phone is stored exactly as typed, punctuation included; only the readiness check strips
    // non-digits. For example, "(555) 123-45" has 8 digits and passes, while "555-123" has 6 and
    // fails.
    var phone by rememberSaveable { mutableStateOf("") }
    // A name and a phone number with at least 8 digits are required
    val ready = name.isNotBlank() && phone.filter { it.isDigit() }.length >= 8

    // The background is applied before verticalScroll, so the gradient fills the fixed screen
    // bounds instead of moving with the content. The system-bar and IME paddings come after it, so
    // they pad the scrollable content, letting the fields and button scroll clear of the bars and
    // keyboard.
    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF13202B), Izz.bg, Izz.bg)))
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .padding(24.dp)
    ) {
        VSpace(32)
        // Two Text pieces share a baseline-level bottom alignment so the wordmark reads as one
        // word in two colours; the negative letter spacing tightens the heavy glyphs.
        Row(verticalAlignment = Alignment.Bottom) {
            Text("izz", color = Izz.brand, fontSize = 52.sp, fontWeight = FontWeight.Black, letterSpacing = (-2).sp)
            Text("iii", color = Izz.text, fontSize = 52.sp, fontWeight = FontWeight.Black, letterSpacing = (-2).sp)
        }
        VSpace(8)
        Text("Your own driver,\nat your driver's price.", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        VSpace(24)
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Point(Icons.Filled.QrCode2, "Scan your driver's QR code to link them")
            Point(Icons.Filled.Savings, "Fares set by your driver, below the big rideshare apps")
            Point(Icons.Filled.Payments, "Pay your driver directly: card, cash or crypto")
        }
        VSpace(32)
        Text("So your driver knows who to pick up", color = Izz.muted)
        VSpace(10)
        IzzField(name, { name = it }, "Your name", icon = Icons.Filled.Person)
        VSpace(10)
        // Each field's callback writes straight back into its saveable state, which recomputes
        // ready and re-enables or disables the button.
        IzzField(phone, { phone = it }, "Mobile", icon = Icons.Filled.Phone, keyboardType = KeyboardType.Phone)
        VSpace(8)
        Text("No account, no password. Your details only go to a driver once they accept your ride.",
            color = Izz.muted, style = MaterialTheme.typography.bodySmall)
        VSpace(20)
        // Both values are handed over untrimmed, exactly as entered; the lambda only runs while
        // ready is true.
        PrimaryButton("Get started", { vm.saveProfile(name, phone) }, enabled = ready)
    }
}

@Composable
private fun Point(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null content description marks the icon as decorative, so accessibility services read
        // only the text beside it.
        Icon(icon, null, tint = Izz.brand, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(12.dp))
        Text(text, color = Izz.text)
    }
}
