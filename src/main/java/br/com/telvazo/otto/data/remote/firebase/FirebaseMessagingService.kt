/*
 * Receives Firebase Cloud Messaging events: it asks FirebaseDataSource to register the device
 * token when a new one arrives, and routes each incoming message. A data message with an order_id,
 * arriving while the app is in the foreground, is parsed into an OrderSolicitation and opens the
 * order request screen directly. Other data messages and plain notification messages become system
 * notifications that open SplashActivity. Every notification is posted on the CHANNEL channel,
 * with an id taken from a counter kept in this service instance.
 */
package br.com.telvazo.otto.data.remote.firebase

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.datasources.FirebaseDataSource
import br.com.telvazo.otto.data.remote.models.AddressResponse
import br.com.telvazo.otto.data.remote.models.OrderSolicitation
import br.com.telvazo.otto.ui.new_order_request.createOrderSolicitationIntentFromService
import br.com.telvazo.otto.ui.new_order_request.createOrderSolicitationWithErrorIntent
import br.com.telvazo.otto.ui.splash.SplashActivity
import br.com.telvazo.otto.utils.extensions.getColorRes
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    
    /**
     * Notification id. Each call in this instance uses the next one, so notifications do not
     * replace one another.
     */
    private var msgCounter: Int = 0

    /**
     * The token is only logged here; FirebaseDataSource.registerToken() takes no argument and does
     * the registration itself.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.d("OTTO", "Refreshed token: $token")

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        FirebaseDataSource.registerToken()
    }

    /**
     * Reached only for messages that have a notification payload and no data; no title is passed,
     * so showNotification falls back to the app name.
     */
    private fun sendNotification(remoteMessage: RemoteMessage) {
        val messageBody = remoteMessage.notification?.body
        showNotification(messageBody)
    }

    /**
     * A data payload takes precedence over a notification payload, and a message with neither is
     * only logged. For example, data containing order_id while the app is in the foreground opens
     * the order screen. The same data while the app is in the background gives a notification
     * titled "Por favor cheque seu app Otto!", with data["message"] as its text, which may be
     * null.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        remoteMessage?.also {
            Log.d("OTTO", "Notification From: " + remoteMessage.from)
            Log.d(CHANNEL, "From: " + remoteMessage.from)

            // Check if message contains a data payload.
            if (it.data.isNotEmpty()) {

                Log.d(CHANNEL, "Message Notification: " + remoteMessage.data)

                // The order screen is launched only when this app's process is in the foreground;
                // otherwise the user is told through a notification instead.
                if (remoteMessage.data["order_id"] != null && isAppOnForeground()) {
                    handleOrderSolicitationNotification(remoteMessage)
                } else {
                    showNotification(remoteMessage.data["message"], "Por favor cheque seu app Otto!")
                }
            }
            // Check if message contains a notification payload.
            else if (remoteMessage.notification != null) {
                Log.d(CHANNEL, "Message Notification Body: " + remoteMessage.notification!!.body)
                sendNotification(remoteMessage)
            }

        }
    }

    /**
     * Every field is read from the data map as a string. Any exception, such as a missing or
     * non-numeric expiration or malformed order_address JSON, is caught and opens the error
     * variant of the order screen instead.
     */
    private fun handleOrderSolicitationNotification(remoteMessage: RemoteMessage) {
        try {
            //TODO: Check how Firebase signaling when it is a data and notification JSON
            val orderId = remoteMessage.data["order_id"]
            val clientName = remoteMessage.data["client_name"]
            val date = remoteMessage.data["order_period"]
            val startTime = remoteMessage.data["order_from"]
            val endTime = remoteMessage.data["order_to"]
            val title = remoteMessage.data["order_title"]
            // This is the only field forced non-null: "30" becomes 30, while an absent value or
            // one like "30s" throws and leads to the error screen.
            val timeLimitToAcceptOrder = remoteMessage.data["expiration"]!!.toInt()

            val addressJson = remoteMessage.data["order_address"]
            val gson = Gson()
            // order_address carries a JSON object encoded as a string, which is deserialised into
            // an AddressResponse.
            val address = gson.fromJson(addressJson, AddressResponse::class.java)

            val orderSolicitation =
                OrderSolicitation(
                    orderId,
                    clientName,
                    address,
                    date,
                    startTime,
                    endTime,
                    timeLimitToAcceptOrder,
                    title
                )

            val intentOrderSolicitationActivity = createOrderSolicitationIntentFromService(orderSolicitation)
            startActivity(intentOrderSolicitationActivity)

        } catch (e: Exception) {
            val intentOrderSolicitationActivity = createOrderSolicitationWithErrorIntent()
            startActivity(intentOrderSolicitationActivity)
        }
    }

    /**
     * A null or blank title falls back to app_name_default; message may be null, giving a
     * notification with no body text.
     */
    private fun showNotification(message: String?, title: String? = null) {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With FLAG_ONE_SHOT, this pending intent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The builder starts with an empty channel id; the real id is applied by setChannelId at
        // the end of the chain.
        val notificationBuilder = NotificationCompat.Builder(this, "")
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setSmallIcon(R.drawable.ic_small_icon)
            .setContentTitle(if (!title.isNullOrBlank()) title else getString(R.string.app_name_default))
            .setContentText(message)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(1000, 1000, 1000))
            .setLights(getColorRes(R.color.colorAccent), 3000, 3000)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setChannelId(CHANNEL)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL,
                getString(R.string.app_name_default),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // Ids run 0, 1, 2 and so on within this service instance; the counter is not persisted.
        notificationManager.notify(msgCounter, notificationBuilder.build())
        msgCounter++
    }



    /**
     * Returns true only if a process named exactly like the package has IMPORTANCE_FOREGROUND. A
     * null process list counts as not in the foreground.
     */
    private fun isAppOnForeground(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses ?: return false
        val packageName = packageName
        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                return true
            }
        }
        return false
    }
}
