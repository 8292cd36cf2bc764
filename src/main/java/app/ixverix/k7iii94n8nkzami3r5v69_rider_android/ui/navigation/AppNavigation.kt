/*
 * Picks the screen from the state: onboarding, then the terms, a ban notice, or the three tabs
 * (Home, Trips, Profile). Messages from the view model show as a snackbar and are consumed.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.navigation

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens.BannedScreen
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens.HomeScreen
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens.OnboardingScreen
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens.ProfileScreen
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens.TermsScreen
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens.TripsScreen
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz
import kotlinx.coroutines.launch

/**
 * The list index is the value of state.tab: 0 Home, 1 Trips, 2 Profile. The screen switch below
 * uses the same numbers.
 */
private val TABS = listOf("Home" to Icons.Filled.Home, "Trips" to Icons.Filled.History, "Profile" to Icons.Filled.Person)

@Composable
fun AppNavigation(vm: RiderViewModel, modifier: Modifier = Modifier) {
    // Each new state emitted by the view model recomposes the whole tree below.
    val state by vm.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Shown from a scope of its own, since consuming the message restarts this effect.
    LaunchedEffect(state.message) {
        val message = state.message ?: return@LaunchedEffect
        // showSnackbar suspends until the bar is dismissed, so the message is consumed straight
        // after the launch, not after it has been shown.
        scope.launch { snackbar.showSnackbar(message) }
        vm.consumeMessage()
    }
    // Notifications are asked for once the rider is in; the ride alerts need them.
    val askNotifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // ready gates both the permission request and the bottom bar, so the tabs appear only past
    // onboarding and the terms, and only for a rider who is not banned.
    val ready = state.onboarded && state.termsAccepted && !state.banned
    // Keyed on ready, the request runs each time ready turns true and does nothing while it is
    // false.
    LaunchedEffect(ready) { if (ready) askNotifications.launch(Manifest.permission.POST_NOTIFICATIONS) }
    Scaffold(
        modifier = modifier,
        containerColor = Izz.bg,
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            if (ready) NavigationBar(containerColor = Izz.surface) {
                // Each pair is destructured into its label and icon, and its index goes to setTab.
                TABS.forEachIndexed { i, (label, icon) ->
                    NavigationBarItem(selected = state.tab == i, onClick = { vm.setTab(i) },
                        icon = { Icon(icon, contentDescription = null) }, label = { Text(label) })
                }
            }
        },
    ) { padding ->
        when {
            // The order matters: onboarding comes first, then the terms, then the ban. A banned
            // rider who has not yet agreed still sees the terms first.
            !state.onboarded -> OnboardingScreen(vm)
            !state.termsAccepted -> TermsScreen(onAccept = vm::acceptTerms)
            state.banned -> BannedScreen()
            else -> Box(Modifier.padding(padding)) {
                // Only the tabs get the scaffold padding, which clears the bottom bar. Any tab
                // value other than 1 or 2 falls back to Home.
                when (state.tab) {
                    1 -> TripsScreen(state, vm)
                    2 -> ProfileScreen(state, vm)
                    else -> HomeScreen(state, vm)
                }
            }
        }
    }
}
