/*
 * Renders the rider's trips as one scrolling list: a header, an empty-state card once rides have
 * loaded, and a card per ride. Each card gets a status label and colour from the ride's status
 * string and shows its time, route, distance, duration and fare. Rides that are no longer open
 * also get delete and book-return actions. Both deletions go through the same confirmation dialog,
 * which calls the view model only on confirm. The screen-wide clear and each row's delete keep
 * their own remembered open flag.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.TripOrigin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Dates
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Fare
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Ride
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderState
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.GhostButton
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Pill
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.SurfaceCard
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.VSpace
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz

/**
 * Branches are tested in order against exact status strings; any other value, including an
 * unexpected one, lands in the last branch and reads as cancelled, split only on whether
 * cancelledBy equals "driver".
 */
private fun statusPill(ride: Ride): Pair<String, Color> = when {
    ride.status == "completed" -> "Completed" to Izz.text
    // An offered ride reads "Searching" while its searching flag is set, otherwise "Waiting", both
    // in the brand colour.
    ride.status == "offered" -> (if (ride.searching) "Searching" else "Waiting") to Izz.brand
    ride.status == "no_driver" -> "No driver" to Izz.red
    ride.status == "onboard" -> "On board" to Izz.green
    ride.status == "arrived" -> "Driver here" to Izz.green
    // An accepted ride with any non-blank scheduledAt shows "Booked"; with a blank one it shows
    // "On the way".
    ride.status == "accepted" -> (if (ride.scheduledAt.isNotBlank()) "Booked" else "On the way") to Izz.green
    else -> (if (ride.cancelledBy == "driver") "Driver cancelled" else "Cancelled") to Izz.muted
}

@Composable
fun TripsScreen(state: RiderState, vm: RiderViewModel) {
    // Remembered across recompositions; while true the clear-all dialog is composed.
    var confirmOpen by remember { mutableStateOf(false) }
    // Closed rides (isOpen false) are counted once and reused for both the dialog title and the
    // header button's visibility.
    val finished = state.rides.count { !it.isOpen }
    if (confirmOpen) {
        // The title pluralises on the count, e.g. 3 gives "Clear 3 finished trips?" and 1 gives
        // "Clear 1 finished trip?". Both callbacks reset the flag, so the dialog closes after
        // either choice.
        ConfirmDelete(
            title = "Clear $finished finished trip${if (finished == 1) "" else "s"}?",
            onDismiss = { confirmOpen = false },
            onConfirm = { vm.clearFinished(); confirmOpen = false },
        )
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Izz.bg)
            .statusBarsPadding(),
        contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Your trips", fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
                    Text("Booked with independent Izziii drivers", color = Izz.muted)
                }
                // The bulk button needs at least two finished trips; a single one can still be
                // removed from its own card.
                if (finished > 1) {
                    TextButton(onClick = { confirmOpen = true }) {
                        Icon(Icons.Filled.DeleteSweep, contentDescription = null, tint = Izz.muted, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(5.dp))
                        Text("Clear finished", color = Izz.muted, fontWeight = FontWeight.Medium)
                    }
                }
            }
            VSpace(6)
        }
        // Requiring ridesLoaded keeps the empty-state card hidden before the first load, so that
        // time shows just the header.
        if (state.rides.isEmpty() && state.ridesLoaded) {
            item {
                SurfaceCard {
                    Icon(Icons.Filled.History, contentDescription = null, tint = Izz.brand, modifier = Modifier.size(22.dp))
                    VSpace(6)
                    Text("No trips yet", fontWeight = FontWeight.Bold)
                    Text("Book your first lift below.", color = Izz.muted)
                }
            }
        }
        // Keying rows by ride.id keeps each row's remembered dialog flag tied to its ride as the
        // list changes; LazyColumn rejects duplicate keys, so ids must be unique here.
        items(state.rides, key = { it.id }) { ride -> TripRow(ride, vm) }
    }
}

@Composable
private fun TripRow(ride: Ride, vm: RiderViewModel) {
    val (statusText, statusColor) = statusPill(ride)
    // Scheduled trips show their pickup time, others fall back to when they were booked.
    val whenMs = Dates.parse(ride.scheduledAt) ?: Dates.parse(ride.createdAt)
    // This flag is remembered per row, so opening one trip's delete dialog leaves the others
    // closed.
    var confirmOpen by remember { mutableStateOf(false) }
    if (confirmOpen) {
        // Confirming hides this ride through the view model by its id and then closes the dialog.
        ConfirmDelete(
            title = "Delete this trip?",
            onDismiss = { confirmOpen = false },
            onConfirm = { vm.hide(ride.id); confirmOpen = false },
        )
    }
    SurfaceCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // If neither scheduledAt nor createdAt parses, whenMs is null and the heading is
                // an empty string.
                Text(whenMs?.let { Dates.nice(it) } ?: "", fontWeight = FontWeight.Bold)
                // The "with" line is skipped when there is no driver or the driver's name is
                // blank.
                ride.driver?.name?.takeIf { it.isNotBlank() }?.let {
                    Text("with $it", color = Izz.muted, style = MaterialTheme.typography.bodyMedium)
                }
            }
            Pill(statusText, statusColor)
            // The delete icon shows for the same closed rides that the header counts as finished.
            if (!ride.isOpen) {
                IconButton(onClick = { confirmOpen = true }, modifier = Modifier.size(40.dp)) {
                    Icon(Icons.Filled.Delete, contentDescription = "Delete trip", tint = Izz.muted, modifier = Modifier.size(18.dp))
                }
            }
        }
        VSpace(12)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.TripOrigin, contentDescription = null, tint = Izz.brand, modifier = Modifier.size(14.dp))
            Spacer(Modifier.width(8.dp))
            Text(ride.pickup, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        VSpace(6)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Place, contentDescription = null, tint = Izz.green, modifier = Modifier.size(14.dp))
            Spacer(Modifier.width(8.dp))
            Text(ride.dropoff, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        VSpace(12)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Distance is formatted to one decimal in the default locale, and toInt drops the
            // minutes' fraction, e.g. km 4.26 and minutes 12.9 give "4.3 km · 12 min".
            Text("${"%.1f".format(ride.km)} km · ${ride.minutes.toInt()} min", color = Izz.muted, modifier = Modifier.weight(1f))
            Text(Fare.money(ride.fare), color = Izz.brand, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        // Book return is offered for closed rides and hands the whole ride to the view model.
        if (!ride.isOpen) {
            VSpace(12)
            GhostButton(
                title = "Book return",
                onClick = { vm.bookReturn(ride) },
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = Icons.AutoMirrored.Filled.Undo,
                color = Izz.brand,
            )
        }
        // The flag link is composed only when the ride's canFlag is true.
        if (ride.canFlag) {
            VSpace(2)
            FlagDriverLink(ride, vm)
        }
    }
}

@Composable
private fun ConfirmDelete(title: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Tapping outside and Cancel both call onDismiss, and Delete calls onConfirm. The dialog never
    // closes itself, so each caller must clear its own flag in both callbacks.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("Delete") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = { Text("This can't be undone.") },
        containerColor = Izz.surface,
    )
}
