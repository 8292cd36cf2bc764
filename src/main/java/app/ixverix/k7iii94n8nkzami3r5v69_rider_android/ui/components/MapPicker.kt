/*
 * A full-screen dialog lets the rider choose a pickup or drop-off point by panning an osmdroid map
 * under a pin that stays fixed at the screen centre. The MapView is built once and kept. A scroll
 * listener copies the map centre into Compose state and marks the map as moving. An effect keyed
 * on that centre, rounded and debounced, reverse-geocodes it into the name shown. Confirming
 * builds a Place from the latest centre and that name, and the button stays disabled while a
 * lookup is pending.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.TripOrigin
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Geo
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.Place
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz

import kotlin.math.round

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.overlay.CopyrightOverlay

/**
 * Map picker on an OpenStreetMap map (osmdroid) with a fixed centre pin — the
 * rider moves the map under the pin. The address shown follows the centre via
 * reverse-lookup, so what they confirm is the place behind the pin.
 */
@Composable
fun MapPicker(
    dropoff: Boolean,
    start: Pt?,
    onDismiss: () -> Unit,
    onPick: (Place) -> Unit
) {
    val ctx = LocalContext.current
    // Coroutine scope tied to this composition; it runs the locate-me request and is cancelled
    // when the picker leaves.
    val scope = rememberCoroutineScope()

    // Open at the given point, else the last known location, else central Melbourne.
    val initial = remember {
        // Because remember has no keys, this runs only on first composition, so a different start
        // passed later does not re-centre the map.
        start ?: Geo.lastKnown(ctx)?.let { Pt(it.first, it.second) } ?: MapSetup.MELBOURNE_CBD
    }
    // Latest unrounded map centre, written by the scroll listener and read by the lookup and by
    // Confirm.
    var center by remember { mutableStateOf(initial) }
    // Set on every scroll and cleared once the centre has stayed put for the debounce; it drives
    // the pin lift.
    var moving by remember { mutableStateOf(false) }
    // Stays empty until a lookup returns; an empty name makes Confirm fall back to
    // Geo.reverseFallback.
    var showName by remember { mutableStateOf("") }
    // Gates the Confirm button and the placeholder text.
    var picking by remember { mutableStateOf(true) }   // unresolved until first lookup

    // The MapView is created once.
    val mapView = remember {
        // MapSetup.init runs before the view is constructed.
        MapSetup.init(ctx)
        IzzMapView(ctx, false).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
            setTilesScaledToDpi(true)
            isVerticalMapRepetitionEnabled = false
            // Zoom is clamped to 5–19, and the initial zoom below falls inside that range.
            minZoomLevel = 5.0
            maxZoomLevel = 19.0
            // Zoom in further when a starting point was given.
            controller.setZoom(if (start != null) 17.0 else 15.0)
            controller.setCenter(initial.geo)
            // © attribution badge.
            overlays.add(CopyrightOverlay(ctx).also { it.setTextSize(9) })
        }
    }

    // Track the map's centre as it pans.
    DisposableEffect(mapView) {
        // The listener is held in a val so that the same instance can be removed in onDispose.
        val listener = object : MapListener {
            override fun onScroll(event: ScrollEvent?): Boolean {
                // The centre is read from the view rather than from the event; returning false
                // leaves the event unconsumed.
                val c = mapView.mapCenter
                center = Pt(c.latitude, c.longitude)
                moving = true
                return false
            }
            // Zoom events update neither center nor moving.
            override fun onZoom(event: ZoomEvent?): Boolean = false
        }
        mapView.addMapListener(listener)
        // onResume here is paired with onPause and onDetach on dispose, so the map runs only while
        // this composable is in composition.
        mapView.onResume()
        onDispose {
            mapView.removeMapListener(listener)
            mapView.onPause()
            mapView.onDetach()
        }
    }

    // Reverse-lookup once the centre settles, keyed on the centre rounded to 4 decimals.
    val bucket = Pt(round(center.lat * 1e4) / 1e4, round(center.lon * 1e4) / 1e4)
    // A new bucket cancels the running block, which restarts the 550 ms wait. The lookup therefore
    // runs only after the centre stays in one bucket for 550 ms, and it uses the unrounded center.
    LaunchedEffect(bucket) {
        picking = true
        // If the effect is cancelled during this wait, moving and picking both stay true for the
        // next run.
        delay(550) // settle debounce
        moving = false
        showName = Geo.reverse(ctx, center.lat, center.lon)
        picking = false
    }
    // A pan that stays in one bucket does not restart the lookup, so this wait, restarted by every
    // scroll, also settles the pin.
    LaunchedEffect(center, moving) {
        if (moving) { delay(550); moving = false }
    }

    // The pin rises 10 dp while the map is moving and settles back once the debounce ends.
    val pinLift by animateDpAsState(if (moving) (-10).dp else 0.dp, label = "pinLift")

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        Box(Modifier.fillMaxSize().background(Izz.bg)) {

            // ─── the real OSM map ──────────────────────────────────────────
            AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize())

            // ─── fixed centre pin (drawn above the map; the map moves) ─────
            val pinTint = if (dropoff) Izz.brand else Izz.green
            // At rest the icon sits 18 dp above the centre; while moving it sits at -18 + -10 =
            // -28 dp.
            val pinOffset = (-18).dp + pinLift
            Box(Modifier.align(Alignment.Center).offset(y = pinOffset)) {
                Icon(
                    if (dropoff) Icons.Filled.Place else Icons.Filled.TripOrigin, null,
                    modifier = Modifier.size(if (dropoff) 44.dp else 30.dp), tint = pinTint
                )
            }
            // Precise anchor dot at the map centre.
            Box(Modifier.align(Alignment.Center).size(6.dp).clip(CircleShape).background(Izz.bg.copy(alpha = 0.6f)))

            // ─── top row: back · title · locate-me ─────────────────────────
            Row(
                Modifier.statusBarsPadding().padding(16.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The close button calls the same onDismiss as a back press or an outside tap on
                // the dialog.
                IconButton(onDismiss, modifier = Modifier.size(44.dp).clip(CircleShape).background(Izz.surface)) {
                    Icon(Icons.Filled.Close, null)
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    if (dropoff) "Pick the drop-off place" else "Pick a pickup place",
                    Modifier.clip(RoundedCornerShape(22.dp)).background(Izz.surface).padding(horizontal = 16.dp, vertical = 11.dp),
                    fontWeight = FontWeight.SemiBold
                )
                // The weighted spacer pushes the locate button to the end of the row.
                Spacer(Modifier.weight(1f))
                IconButton(
                    onClick = {
                        scope.launch {
                            // runCatching turns any failure into null, and a null fix leaves the
                            // map where it is. A successful fix animates to zoom 17 over 600 ms.
                            val fix = runCatching { Geo.herePlace(ctx) }.getOrNull()
                            if (fix != null) mapView.controller.animateTo(Pt(fix.lat, fix.lon).geo, 17.0, 600L)
                        }
                    },
                    modifier = Modifier.size(44.dp).clip(CircleShape).background(Izz.surface)
                ) { Icon(Icons.Filled.MyLocation, null) }
            }

            // ─── bottom confirm sheet ──────────────────────────────────────
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(16.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(Izz.surface)
                    .padding(18.dp)
            ) {
                Text("Move the map to set the pin", color = Izz.muted, style = MaterialTheme.typography.bodySmall)
                VSpace(6)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(if (dropoff) Icons.Filled.Place else Icons.Filled.TripOrigin, null,
                        modifier = Modifier.size(18.dp), tint = pinTint)
                    Spacer(Modifier.width(8.dp))
                    // The placeholder appears only before the first name arrives. During later
                    // lookups the previous name stays visible until it is replaced.
                    Text(
                        if (picking && showName.isBlank()) "Looking up the address…" else showName,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 2, overflow = TextOverflow.Ellipsis
                    )
                }
                VSpace(14)
                // Confirm is enabled only after a lookup finishes for the current bucket. The
                // Place it builds takes its coordinates from the unrounded center.
                PrimaryButton(
                    text = "Confirm this place",
                    onClick = {
                        val label = if (showName.isBlank()) Geo.reverseFallback(center.lat, center.lon) else showName
                        onPick(Place(label, center.lat, center.lon))
                    },
                    enabled = !picking
                )
                VSpace(4)
                Text("Map © OpenStreetMap contributors", color = Izz.muted, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
