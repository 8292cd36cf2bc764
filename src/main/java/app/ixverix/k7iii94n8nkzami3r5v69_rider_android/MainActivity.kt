/*
 * Hosts the Compose UI and passes outside events to a shared RiderViewModel. View intents are
 * filtered by scheme or host and handed to linkDriver, whether they arrive at first launch or
 * while the app is running. Start and stop toggle the model's foreground flag, and the
 * install-referrer check runs on every creation.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data.RiderViewModel
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.navigation.AppNavigation
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.AppTheme

class MainActivity : ComponentActivity() {
    private val vm: RiderViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The bundle is non-null after recreation such as rotation. Checking it stops the launch
        // link from being passed to linkDriver again.
        if (savedInstanceState == null) {
            handleLink(intent)
        }
        vm.checkInstallReferrer()
        setContent {
            AppTheme {
                AppNavigation(vm, Modifier.semantics { testTagsAsResourceId = true })
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent keeps later getIntent calls returning the newest link rather than
        // the launch one.
        setIntent(intent)
        handleLink(intent)
    }

    override fun onStart() { super.onStart(); vm.setForeground(true) }
    override fun onStop() { vm.setForeground(false); super.onStop() }

    // Accepts links with the app's custom scheme or from the app's web host.
    private fun handleLink(intent: Intent?) {
        val uri = intent?.data ?: return
        val isCustom = uri.scheme == "izziii"
        val host = (uri.host ?: "").lowercase()
        // The host is lowercased first, so case does not matter. "m.rider.example" passes, while
        // "xrider.example" fails because the suffix check needs the dot.
        val isHost = host == "rider.example" || host.endsWith(".rider.example")
        if (isCustom || isHost) vm.linkDriver(uri.toString())
    }
}
