/*
 * Renders the rider's profile screen: an editable name and mobile saved through the view model,
 * the list of linked drivers that can be selected or removed, a card for linking another driver,
 * and an about section with external links. Data flows down from RiderState, and every edit or tap
 * calls back into RiderViewModel. The screen then redraws from whatever state it is given next.
 * LinkRow and openSite are private helpers used only by the about section's links.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderState
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Avatar
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.IzzField
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.Pill
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.PrimaryButton
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.SectionLabel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.SurfaceCard
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components.VSpace
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz

@Composable
fun ProfileScreen(state: RiderState, vm: RiderViewModel) {
    val context = LocalContext.current
    // Keying on state.name means that when the stored name changes, for example after a save, the
    // draft resets to the new stored value and any unsaved edit is dropped. Otherwise the draft
    // survives recomposition and configuration changes.
    var name by rememberSaveable(state.name) { mutableStateOf(state.name) }
    var mobile by rememberSaveable(state.mobile) { mutableStateOf(state.mobile) }
    // Drafts are trimmed before they are compared, so whitespace-only edits do not count as
    // changes: stored "Ann" and draft "Ann " compare equal, and dirty is false.
    val dirty = name.trim() != state.name || mobile.trim() != state.mobile
    Column(
        Modifier
            .fillMaxSize()
            .background(Izz.bg)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 20.dp)
            .padding(top = 12.dp, bottom = 32.dp)
    ) {
        Text("Profile", fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
        Text("Only shared with your driver once they accept", color = Izz.muted)
        VSpace(16)
        SurfaceCard {
            IzzField(name, { name = it }, "Your name", icon = Icons.Filled.Person)
            VSpace(10)
            IzzField(mobile, { mobile = it }, "Mobile", icon = Icons.Filled.Phone, keyboardType = KeyboardType.Phone)
            VSpace(12)
            // The digit count ignores spaces and symbols. "0412 345 67" has 9 digits, so Save is
            // enabled if the draft also differs and the name is not blank. "+61 4123" has 6
            // digits, so Save stays disabled.
            PrimaryButton(
                "Save",
                { vm.saveProfile(name, mobile) },
                // Needs a change, a name and a mobile with at least 8 digits
                enabled = dirty && name.isNotBlank() && mobile.filter { it.isDigit() }.length >= 8
            )
        }

        VSpace(22)
        SectionLabel("My drivers")
        // An empty driver list shows a placeholder line instead of an empty column.
        if (state.drivers.isEmpty()) {
            Text("No drivers linked yet.", color = Izz.muted)
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Tapping a row selects that driver by slug, then switches to tab 0. Rows are
                // keyed only by position in the list.
                state.drivers.forEach { d ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(18.dp))
                            .background(Izz.surface)
                            .clickable { vm.selectDriver(d.slug); vm.setTab(0) }
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The avatar uses the brand colour only for the driver whose slug matches
                        // the current selection. When nothing is selected, the safe call yields
                        // null, and every row uses surface2.
                        Avatar(d.displayName, 40, if (d.slug == state.selected?.slug) Izz.brand else Izz.surface2)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(d.displayName, fontWeight = FontWeight.Bold)
                            Text("rydo.example/d/${d.slug}", color = Izz.muted, style = MaterialTheme.typography.bodySmall)
                        }
                        // The Online pill appears only for drivers whose online flag is set.
                        if (d.online) Pill("Online", Izz.green)
                        // Removal goes through the view model by slug. The icon button handles its
                        // own tap inside the clickable row.
                        IconButton(onClick = { vm.removeDriver(d.slug) }) {
                            Icon(Icons.Filled.Close, "Remove ${d.displayName}", tint = Izz.muted)
                        }
                    }
                }
            }
        }
        VSpace(14)
        // The current linking state and a reference to vm.linkDriver are handed to LinkDriverCard.
        LinkDriverCard(state.linking, vm::linkDriver)

        VSpace(22)
        SectionLabel("About Rydo")
        SurfaceCard {
            Text(
                "Rydo is software that connects you with independent drivers. " +
                    "Rydo is not a booking service provider and does not provide transport. " +
                    "Each driver runs their own business, holds their own accreditation, registration and CTP insurance, " +
                    "sets their own fares and is paid by you directly. When you book, your contract for the ride is with the driver, not with Rydo.",
                color = Izz.muted
            )
            VSpace(10)
            Text(
                "There are no star ratings. If something goes wrong, use \"Flag this driver\" on the trip and tell us what happened.",
                color = Izz.muted
            )
            VSpace(12)
            // openSite returns a Result, which is ignored here. A failed launch is captured in
            // that Result rather than thrown from the click handler.
            LinkRow("Privacy policy") { openSite(context, "/privacy") }
            LinkRow("Terms of use") { openSite(context, "/terms") }
        }

        VSpace(16)
        // Inside the Column, align centres only this footer line horizontally. The rest of the
        // content keeps its start alignment.
        Text("Rydo Rider \u00b7 rydo.example", modifier = Modifier.align(Alignment.CenterHorizontally), color = Izz.muted, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Makes the whole row tappable. The label's weight pushes the open-in-new icon to the end. The
 * icon has a null content description because the label text already names the link.
 */
@Composable
private fun LinkRow(label: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Izz.brand, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.OpenInNew, null, tint = Izz.brand, modifier = Modifier.size(16.dp))
    }
}

private fun openSite(context: Context, path: String): Result<Unit> = runCatching {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://rydo.example$path")))
}
