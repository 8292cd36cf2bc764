/*
 * The current ride, full screen on Home: its status, the driver, a map with the pickup, drop-off,
 * the driver's car and the road between them, the actions that fit the status, payment, and for a
 * finished ride dismiss, book return and flagging.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.CurrencyBitcoin
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Fare
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.PublicPayments
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Ride
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderState
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Avatar
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.GhostButton
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.IzzMapView
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.MapSetup
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Pill
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Pins
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.PrimaryButton
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Pt
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Qr
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Routing
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.SectionLabel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.SurfaceCard
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.VSpace
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * Renders the current ride from a Ride plus RiderState and sends every action to RiderViewModel. A
 * title comes from the status, followed by the driver card, the map (only when both ends have
 * coordinates), the route and fare, and buttons chosen by status. The payment card lists the
 * methods the driver accepts, shows a QR code or crypto amount for the chosen one, and reports the
 * choice with markPaid. Finished rides add Done, Book return and, where allowed, a flag dialog.
 * The only state kept here is the chosen payment method, the fetched road and the dialog text.
 */
private fun headline(ride: Ride): String = when (ride.status) {
    "offered" -> if (ride.searching) "Finding you a driver" else "Waiting for your driver"
    "no_driver" -> "No driver is free right now"
    "accepted" -> if (ride.scheduledAt.isNotBlank()) "Your ride is booked" else "Your driver is on the way"
    "arrived" -> "Your driver is here"
    "onboard" -> "On your way"
    "completed" -> "You've arrived"
    else -> "Your driver cancelled"
}

@Composable
fun RideScreen(ride: Ride, state: RiderState, vm: RiderViewModel) {
    Column(
        Modifier.fillMaxSize().background(Izz.bg).statusBarsPadding().verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(headline(ride), fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
        // The driver card is skipped when no driver is set or the driver's name is blank.
        ride.driver?.takeIf { it.name.isNotBlank() }?.let { d ->
            SurfaceCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(d.name, 44, Izz.brand)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(d.name, fontWeight = FontWeight.Bold)
                        // Label and plate are joined with " · ", dropping null or blank parts. A
                        // vehicle with neither prints an empty line.
                        d.vehicle?.let { v -> Text(listOfNotNull(v.label, v.plate).filter { it.isNotBlank() }.joinToString(" · "), color = Izz.muted) }
                        if (d.mobile.isNotBlank()) Text(d.mobile, color = Izz.muted)
                    }
                }
            }
        }
        // RideMap dereferences both points with !!, so this check keeps it from throwing.
        if (ride.pickupAt != null && ride.dropoffAt != null) RideMap(ride)
        SurfaceCard {
            Text(ride.pickup)
            Text("to ${ride.dropoff}", color = Izz.muted)
            VSpace(8)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${"%.1f".format(ride.km)} km · ${ride.minutes.toInt()} min", color = Izz.muted, modifier = Modifier.weight(1f))
                Text(Fare.money(ride.fare), color = Izz.brand, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
        }
        // Extending is offered only while an any-driver search is still running.
        if (ride.status == "offered" && ride.searching) GhostButton("Keep looking 15 more min", { vm.extend(ride.id, 15) }, Modifier.fillMaxWidth(), color = Izz.brand)
        if (ride.status == "no_driver") PrimaryButton("Try again", { vm.retry(ride.id) })
        // Each status check stands alone, so several blocks can show at once. An offered search
        // shows Keep looking and Cancel, no_driver shows Try again and Cancel, and accepted shows
        // Cancel and Payment.
        if (ride.status in listOf("offered", "no_driver", "accepted")) {
            GhostButton("Cancel ride", { vm.cancel(ride.id) }, Modifier.fillMaxWidth(), color = Izz.red)
        }
        if (ride.status in listOf("accepted", "arrived", "onboard", "completed")) Payment(ride, state, vm)
        if (!ride.isOpen) {
            PrimaryButton("Done", { vm.dismissDone(ride.id) })
            GhostButton("Book return", { vm.bookReturn(ride) }, Modifier.fillMaxWidth(), color = Izz.brand)
            // FlagDriverLink checks canFlag again itself, so it draws nothing if called for a ride
            // that cannot be flagged.
            if (ride.canFlag) FlagDriverLink(ride, vm)
        }
    }
}

/** A locked map with the pickup and drop-off pins, the driver's car and the road between them. */
@Composable
private fun RideMap(ride: Ride) {
    val ctx = LocalContext.current
    val from = Pt(ride.pickupAt!!.lat, ride.pickupAt.lon)
    val to = Pt(ride.dropoffAt!!.lat, ride.dropoffAt.lon)
    // Starts as a straight line between the two ends and resets to that line whenever either end
    // changes. It is then replaced by the routed road once Routing.road returns.
    var road by remember(from, to) { mutableStateOf(listOf(from, to)) }
    LaunchedEffect(from, to) { road = Routing.road(from, to) }
    // Remembered with no keys, so the view is built once. A later change of pickup redraws the
    // overlays but keeps the first centre and zoom.
    val map = remember {
        MapSetup.init(ctx)
        IzzMapView(ctx, true).apply { setTileSource(TileSourceFactory.MAPNIK); controller.setZoom(13.0); controller.setCenter(from.geo) }
    }
    // The update block clears and rebuilds every overlay each time it runs, rather than patching
    // them. The road is added first, so the pins draw above it.
    AndroidView({ map }, Modifier.fillMaxWidth().height(220.dp).clipToBounds()) { m ->
        m.overlays.clear()
        m.overlays.add(Polyline(m).apply { setPoints(road.map { it.geo }); outlinePaint.color = Izz.brand.toArgb() })
        fun mark(p: Pt, icon: Drawable, title: String) = m.overlays.add(Marker(m).apply {
            // A centre-bottom anchor puts the tip of the pin on the point.
            position = p.geo; this.icon = icon; this.title = title; setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        })
        mark(from, Pins.pin(ctx, Izz.brand.toArgb()), "Pickup")
        mark(to, Pins.pin(ctx, Izz.green.toArgb()), "Drop-off")
        // The car appears only when the ride carries a driver position, turned by that position's
        // heading.
        ride.driverAt?.let { mark(Pt(it.lat, it.lon), Pins.car(ctx, Izz.brand.toArgb(), it.heading), "Driver") }
        m.invalidate()
    }
}

/** The ways this driver takes payment; the chosen one is told to the driver with markPaid. */
@Composable
private fun Payment(ride: Ride, state: RiderState, vm: RiderViewModel) {
    val ctx = LocalContext.current
    // Payment methods come from the saved driver whose slug matches the ride's driver. If none
    // matches, a default PublicPayments is used instead.
    val payments = state.drivers.firstOrNull { it.slug == ride.driver?.slug }?.payments ?: PublicPayments()
    // Prices are loaded only for a driver who takes crypto, and again if that flag changes.
    LaunchedEffect(payments.crypto) { if (payments.crypto) vm.loadPrices() }
    // Only methods the driver supports become options, always in the order card, cash, crypto.
    val options = buildList {
        if (payments.squareLink != null) add(PayOption("card", "Card", Icons.Filled.CreditCard))
        if (payments.acceptsCash) add(PayOption("cash", "Cash", Icons.Filled.Payments))
        if (payments.crypto) add(PayOption("crypto", "Crypto", Icons.Filled.CurrencyBitcoin))
    }
    var chosen by remember { mutableStateOf(state.payMethod) }
    SurfaceCard {
        SectionLabel("Pay your driver")
        if (ride.paidVia.isNotBlank()) Pill("Paid by ${ride.paidVia}", Izz.green)
        ride.payCheck?.let { Text("Payment check: ${it.state}", color = Izz.muted) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            options.forEach { o -> GhostButton(o.label, { chosen = o.key }, leadingIcon = o.icon, color = if (chosen == o.key) Izz.brand else Izz.muted) }
        }
        val q = ride.cryptoQuote
        // The QR code holds the card link for card, or the address once the ride's crypto quote
        // carries one. Cash, or crypto without an address, gets no QR code.
        val qr = when {
            chosen == "card" -> payments.squareLink
            chosen == "crypto" && q.address.isNotBlank() -> q.address
            else -> null
        }
        if (chosen == "crypto") {
            val prices = state.prices
            // A quote with an address shows the exact amount, so 0.0001230 prints as 0.000123.
            // Without one, a rough figure is fare over the AUD price: a fare of 30 at a BTC price
            // of 150000 gives 0.000200 BTC. Failing both, a waiting line shows.
            Text(if (q.address.isNotBlank()) "Send ${q.amount.toBigDecimal().stripTrailingZeros().toPlainString()} ${q.coin} to ${q.address}"
                else if (prices != null && prices.btc > 0) "About ${"%.6f".format(ride.fare / prices.btc)} BTC · ${"%.5f".format(ride.fare / prices.eth)} ETH"
                else "Your driver will share where to send it.", color = Izz.muted)
        }
        // Card also gets a button that opens the link with whatever app handles it, beside the QR
        // code.
        if (chosen == "card" && qr != null) {
            TextButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(qr))) }) { Text("Open card payment") }
        }
        qr?.let {
            // The bitmap is made at 480 px and kept until the encoded text changes. It is drawn at
            // 200 dp.
            val bmp = remember(it) { Qr.bitmap(it, 480).asImageBitmap() }
            Image(bmp, contentDescription = "Payment QR code", modifier = Modifier.size(200.dp).align(Alignment.CenterHorizontally))
        }
        // Offered only for a method the driver accepts that is not already recorded as paidVia.
        if (chosen in options.map { it.key } && ride.paidVia != chosen) {
            VSpace(8)
            PrimaryButton("I've paid", { vm.markPaid(ride.id, chosen) })
        }
    }
}

/** Offered for a ride that can be flagged: asks what happened and sends it with vm.flag. */
@Composable
fun FlagDriverLink(ride: Ride, vm: RiderViewModel) {
    // Nothing is drawn for a ride that cannot be flagged. Once the ride is flagged, a thank-you
    // line replaces the link.
    if (!ride.canFlag) return
    if (ride.flagged) { Text("You flagged this trip. Thanks for telling us.", color = Izz.muted); return }
    var open by remember { mutableStateOf(false) }
    // The reason survives closing the dialog with Cancel. It is sent exactly as typed, even when
    // blank.
    var reason by remember { mutableStateOf("") }
    TextButton(onClick = { open = true }) { Text("Flag this driver", color = Izz.red) }
    if (open) {
        // Send calls vm.flag and closes the dialog at once without waiting. The thank-you line
        // appears only once the ride comes back with flagged set.
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { vm.flag(ride.id, reason); open = false }) { Text("Send") } },
            dismissButton = { TextButton(onClick = { open = false }) { Text("Cancel") } },
            icon = { Icon(Icons.Filled.Flag, contentDescription = null, tint = Izz.red) },
            title = { Text("What happened?") },
            text = { OutlinedTextField(reason, { reason = it }, label = { Text("Tell us what happened") }, minLines = 3) },
            containerColor = Izz.surface,
        )
    }
}
