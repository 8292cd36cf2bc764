/*
 * Posts a notification when a ride changes while the app is in the background; tapping it opens
 * MainActivity.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.MainActivity
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.R

/**
 * text picks the message from the ride's status, and any status it doesn't list is shown as it
 * stands: "en_route" becomes "Your ride is now en_route." A blank or missing driver name on
 * "accepted" falls back to "Your driver".
 */
object RideNotifier {
    private const val CHANNEL = "rides"

    fun text(ride: Ride): String = when (ride.status) {
        "accepted" -> "${ride.driver?.name?.ifBlank { null } ?: "Your driver"} accepted your ride."
        "arrived" -> "Your driver has arrived."
        "no_driver" -> "No driver took your ride. Open the app to try again."
        "cancelled" -> "Your driver cancelled the ride."
        else -> "Your ride is now ${ride.status}."
    }

    fun notify(context: Context, ride: Ride) {
        // Without a notification manager nothing is posted and nothing fails.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // The channel is created on every post; Android keeps an existing channel with the same
        // id, so repeating the call is harmless.
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Rides", NotificationManager.IMPORTANCE_HIGH))
        // Every notification shares request code 0, and FLAG_UPDATE_CURRENT then updates that one
        // intent. SINGLE_TOP reuses MainActivity when it is already on top.
        val open = PendingIntent.getActivity(context, 0,
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // The ride id's hash is the notification id, so a later change to the same ride replaces
        // its earlier alert. Auto-cancel removes the alert once it is tapped.
        val notification = Notification.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_ride)
            .setContentTitle("Your ride")
            .setContentText(text(ride))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // Without the notification permission the post is refused; the ride still shows in the app.
        runCatching { manager.notify(ride.id.hashCode(), notification) }
    }
}
