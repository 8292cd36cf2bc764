/*
 * Home: the current ride when there is one, else the booking screen (driver choice, or a card to
 * link a driver, and the booking card with its quote and Book button).
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.TripOrigin
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.ANY_DRIVER
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Dates
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Fare
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderState
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Avatar
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.GhostButton
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.IzzField
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.MapPicker
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.PrimaryButton
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Pt
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.SectionLabel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.SurfaceCard
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.VSpace
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz
import java.util.Calendar

@Composable
fun HomeScreen(state: RiderState, vm: RiderViewModel) {
    // An active ride replaces the whole booking screen; the return stops anything below from being
    // composed.
    state.current?.let { RideScreen(it, state, vm); return }
    Column(
        Modifier.fillMaxSize().background(Izz.bg).statusBarsPadding().verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Only the first word of the name is used: "Riley Rider" gives "Hi Riley", and an empty
        // name gives "Hi ".
        Text("Hi ${state.name.split(" ").first()}", fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
        // With no linked drivers, the link card takes the place of the driver list.
        if (state.drivers.isEmpty()) LinkDriverCard(state.linking, vm::linkDriver) else DriverChoice(state, vm)
        // The view model's methods are handed on as references for the card's buttons and fields.
        BookingCard(state, vm, vm::book, vm::setPickup, vm::setDropoff, vm::swap)
    }
}

@Composable
private fun DriverChoice(state: RiderState, vm: RiderViewModel) {
    SurfaceCard {
        SectionLabel("Your driver")
        state.drivers.forEach { d ->
            val chosen = !state.anyDriver && state.selected?.slug == d.slug
            // Tapping a row selects that driver. The row counts as chosen only when "any driver"
            // is off and its slug matches the selected driver.
            Row(Modifier.clickable { vm.selectDriver(d.slug) }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                // A chosen driver gets the brand colour; others get surface2, which Avatar draws
                // with dark initials.
                Avatar(d.displayName, 36, if (chosen) Izz.brand else Izz.surface2)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(d.displayName, fontWeight = if (chosen) FontWeight.Bold else FontWeight.Normal)
                    // The vehicle line appears only when the driver has a non-blank label.
                    d.vehicle?.label?.takeIf { it.isNotBlank() }?.let { Text(it, color = Izz.muted) }
                }
                // The remove button sits inside the clickable row and removes only that driver's
                // slug.
                IconButton(onClick = { vm.removeDriver(d.slug) }) {
                    Icon(Icons.Filled.Close, contentDescription = "Remove ${d.displayName}", tint = Izz.muted)
                }
            }
        }
        // The chip reads selectedSlug against ANY_DRIVER, while the rows above read anyDriver.
        FilterChip(selected = state.selectedSlug == ANY_DRIVER, onClick = vm::bookAny, label = { Text("Any available driver") })
    }
}

/** A field for a driver's link or code, and a button that hands it on. */
@Composable
fun LinkDriverCard(linking: Boolean, onLink: (String) -> Unit) {
    // The typed text lives only while the card is composed and is not cleared after a link.
    var input by remember { mutableStateOf("") }
    SurfaceCard {
        SectionLabel("Link a driver")
        Text("Paste the link or code your driver shared with you.", color = Izz.muted)
        VSpace(8)
        IzzField(input, { input = it }, "Driver link or code", icon = Icons.Filled.Link)
        VSpace(8)
        // The button is disabled while a link is in progress or the field is blank. The text is
        // passed on exactly as typed.
        PrimaryButton(if (linking) "Linking…" else "Link driver", { onLink(input) }, enabled = !linking && input.isNotBlank())
    }
}

@Composable
private fun BookingCard(
    state: RiderState, vm: RiderViewModel,
    onBook: () -> Unit, onPickup: (String) -> Unit, onDropoff: (String) -> Unit, onSwap: () -> Unit,
) {
    // The context is held for the date and time dialogs that pickTime opens.
    val ctx = LocalContext.current
    // Location is asked for where it is first needed; the view model copes with a refusal.
    val askLocation = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { vm.useCurrentLocation() }
    // A three-way flag: null shows no map, false picks the pickup and true picks the drop-off.
    var picking by remember { mutableStateOf<Boolean?>(null) }
    picking?.let { dropoff ->
        val at = if (dropoff) state.dropoffPoint else state.pickupPoint
        // The map opens on the point already set, if any. Dismissing it or choosing a place both
        // set picking back to null, which closes it.
        MapPicker(dropoff, at?.let { Pt(it.lat, it.lon) }, { picking = null }) {
            if (dropoff) vm.setDropoffPlace(it) else vm.setPickupPlace(it); picking = null
        }
    }
    SurfaceCard {
        SectionLabel("Where to?")
        // Each keystroke goes straight to the view model, and the field shows the text back from
        // state.
        IzzField(state.pickup, onPickup, "Pickup", icon = Icons.Filled.TripOrigin)
        Row {
            // Both fine and coarse location are asked for, so a rider can grant only the coarse
            // one.
            IconButton(onClick = { askLocation.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) }) {
                Icon(Icons.Filled.MyLocation, contentDescription = "Use my location", tint = Izz.brand)
            }
            IconButton(onClick = { picking = false }) { Icon(Icons.Filled.Map, contentDescription = "Pick pickup on map", tint = Izz.brand) }
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onSwap) { Icon(Icons.Filled.SwapVert, contentDescription = "Swap", tint = Izz.muted) }
        }
        IzzField(state.dropoff, onDropoff, "Drop-off", icon = Icons.Filled.Place)
        IconButton(onClick = { picking = true }) { Icon(Icons.Filled.Map, contentDescription = "Pick drop-off on map", tint = Izz.green) }
        if (state.locating) Text("Finding you…", color = Izz.muted)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // "Now" clears the schedule flag. The "Later" chip opens the pickers on every tap
            // instead of toggling, and shows the chosen time once one is set.
            FilterChip(selected = !state.later, onClick = { vm.setLater(false) }, label = { Text("Now") })
            FilterChip(selected = state.later, onClick = { pickTime(ctx, vm::setSchedule) }, label = {
                Text(state.scheduledAt?.let { Dates.nice(it) } ?: "Later")
            })
        }
        // Wait times are offered only for an "any driver" ride booked for now, with choices of 15,
        // 30 or 60 minutes.
        if (state.anyDriver && !state.later) {
            Text("Keep looking for", color = Izz.muted)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(15, 30, 60).forEach { m ->
                    FilterChip(selected = state.waitMinutes == m, onClick = { vm.setWait(m) }, label = { Text("$m min") })
                }
            }
        }
        VSpace(8)
        // The let block ends in VSpace, which returns Unit, so the price button after the elvis
        // appears only when there is no quote.
        state.quote?.let { q ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Distance takes one decimal in the default locale and minutes are truncated: 12.0
                // km and 20.7 minutes show as "12.0 km · 20 min".
                Text("${"%.1f".format(q.km)} km · ${q.minutes.toInt()} min", color = Izz.muted, modifier = Modifier.weight(1f))
                Text(Fare.money(q.fare), color = Izz.brand, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            }
            // The two comparison figures come from the quote's estimateA and estimateB, labelled
            // Uber and DiDi.
            Text("Uber about ${Fare.money(q.estimateA)} · DiDi about ${Fare.money(q.estimateB)}", color = Izz.muted)
            VSpace(8)
        } ?: GhostButton(if (state.quoting) "Pricing…" else "Get price", { vm.getQuote() }, Modifier.padding(bottom = 8.dp), color = Izz.brand)
        // Book stays disabled until state.canBook holds, and while a booking is in flight.
        PrimaryButton(if (state.booking) "Booking…" else "Book", onBook, enabled = state.canBook && !state.booking)
    }
}

/** The device's date then time pickers; the chosen moment goes to [onPick] in milliseconds. */
private fun pickTime(ctx: Context, onPick: (Long) -> Unit) {
    // Both pickers open on 30 minutes from now: at 14:50 they show 15:20, rolling over to the next
    // day near midnight.
    val c = Calendar.getInstance().apply { add(Calendar.MINUTE, 30) }
    // The time dialog opens only once a date is chosen, and cancelling either dialog sends
    // nothing. m is Calendar's zero-based month, seconds are set to 0, and false asks for a
    // 12-hour clock.
    DatePickerDialog(ctx, { _, y, m, d ->
        TimePickerDialog(ctx, { _, h, min ->
            c.set(y, m, d, h, min, 0); onPick(c.timeInMillis)
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show()
    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
}
