/*
 * Receives Firebase Cloud Messaging messages and turns those that carry a notification payload
 * into a local broadcast and a system notification. onMessageReceived first fetches the
 * NotificationManager, then sends a "custom-listener" broadcast with the message type (and the
 * body for payments), makes sure the channel exists, and posts the notification. Messages with
 * only data are logged and go no further. The companion counter NotID is read and advanced in
 * showNotification, so each posted notification gets a new id and a new tap target, which opens
 * Amain.
 */
package mn.gmobile.gphonev2.fire2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import mn.gmobile.gphonev2.Amain
import mn.gmobile.gphonev2.R

class FirebaseService : FirebaseMessagingService() {
    private lateinit var nm: NotificationManager
    /**
     * Set in onCreate; until then the safe call below skips the broadcast instead of failing.
     */
    private var broadcaster: LocalBroadcastManager? = null
    companion object {
        /**
         * Serves as both notification id and PendingIntent request code, so each message gets its
         * own entry. It lives as long as the process, so a recreated service goes on counting.
         */
        var NotID=1;
    }
    override fun onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this)
    }
    /**
     * The refreshed token is only logged here and is not stored or sent anywhere.
     */
    override fun onNewToken(token: String) {
        Log.d(":)", "Refreshed token")
    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
            // Must be set before showNotification, because lateinit nm throws if it is read
            // unassigned.
            nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            Log.d("evderhii hun", "From: ${remoteMessage.data}")
            // The notification part is null for data-only messages, and then this block is
            // skipped.
            remoteMessage.notification?.let { notification ->
                Intent("custom-listener")?.let {
                    // The data map may lack "type", in which case the extra is null.
                    it.putExtra("message", remoteMessage.data["type"])
                    // Kotlin's nullable equals returns false for a missing type, so the
                    // description is added only when the type is exactly "payment".
                    if (remoteMessage.data["type"].equals("payment")) {
                        it.putExtra("description", notification.body)
                    }
                    broadcaster?.sendBroadcast(it)
                }
                Log.d("its me", "Message Notification Body: ${remoteMessage.data}")
                Log.d("body", "Message Notification Body: ${notification.body}")
                Log.d("title", "Message Notification Body: ${notification.title}")
                // This is called for every message; Android keeps a channel whose id already
                // exists and does not create a second one.
                createchannel()
                showNotification( notification.title, notification.body)

            }
            remoteMessage.data
        }

    /**
     * Builds the notification on the channel named by channel_real_id, which createchannel must
     * have registered first on Android O and later.
     */
    fun showNotification(title:String?,body:String?) {
        val intent = Intent(applicationContext, Amain::class.java).apply {
            // The extra carries the counter, e.g. with NotID 3 Amain receives "iconmsg3".
            putExtra("mytype", "iconmsg$NotID")
        }
        // Using NotID as the request code keeps one PendingIntent per notification, so a newer one
        // does not replace the extras of an older one.
        val pIntent =
            PendingIntent.getActivity(
                this,
                NotID,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        val notification: Notification = NotificationCompat.Builder(
            applicationContext,
            getString(R.string.channel_real_id)
        )
            .setSmallIcon(R.mipmap.ic_launcher)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(longArrayOf(500, 500, 500, 500, 500))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pIntent)
            .setAutoCancel(true)
            .setChannelId(getString(R.string.channel_real_id))
            .build()
        // Posting under the current id and then incrementing means the first message shows as id 1
        // and the next one uses 2.
        nm.notify(NotID, notification)
        NotID++
    }
    /**
     * On versions below O there are no channels, and the builder's priority and vibration settings
     * are used instead.
     */
    private fun createchannel() {

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nChannel =
                NotificationChannel(
                    getString(R.string.channel_real_id),
                    getString(R.string.channel_real),
                    NotificationManager.IMPORTANCE_HIGH
                )
            nChannel.description = getString(R.string.channel_real_description)
            nChannel.enableLights(true)
            nChannel.lightColor = Color.GREEN
            nChannel.enableVibration(true)
            nChannel.setShowBadge(true)
            nChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            nm.createNotificationChannel(nChannel)
        }

    }
}
