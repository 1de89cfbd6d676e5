/*
 * Receives push messages and token refreshes, and turns data payloads into system notifications.
 * Dagger fills the injected fields in onCreate, which runs before any message or token callback.
 * onMessageReceived lets PushHandler consume a payload first, then builds a back stack from the
 * recharge screen and a deep-link intent. The two multi-login deeplinks either broadcast or open
 * that stack at once; any other payload becomes a notification built by the variant for the
 * device's OS level. New tokens go both to the store use case and to PushHandler.
 */
package com.ixrozo.android.base.thirdparty

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import com.ixrozo.android.R

import dagger.android.AndroidInjection

import javax.inject.Inject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import core.common.messaging.PushHandler
import core.common.presentation.navigation.DeepLinkIntents
import core.common.base.navigation.ViewModelFactory
import lib.core.base.navigation.RechargeViewModel as RechargeNavigator
import core.common.domain.push.usecase.StoreFirebaseTokenUseCase

import org.json.JSONObject

class IxrozoFirebaseMessagingService : FirebaseMessagingService() {
    @Inject
    lateinit var storeFirebaseTokenUseCase: StoreFirebaseTokenUseCase
    /**
     * Supplies the root intent that sits under the deep-link target in the notification back
     * stack.
     */
    @Inject
    lateinit var navigator: RechargeNavigator

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildNotificationOreo(notificationData: NotificationData): Notification {

        // Channels are required from Android O on. Registering the same channel ID again does not
        // add a second channel, so calling this for each notification leaves one channel.
        createNotificationChannel2()

        // This channel ID must equal the ID that createNotificationChannel2 registers, which is
        // the same notification_channel string.
        val mBuilder = NotificationCompat.Builder(this, getString(R.string.notification_channel))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification_transparent)
                .setColor(resources.getColor(R.color.blue))
                .setShowWhen(true)
                .setContentTitle(notificationData.title)
                .setContentText(notificationData.message)
                .setTicker(notificationData.message)
                .setContentIntent(notificationData.pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationData.message))
        return mBuilder.build()
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun buildNotificationJellyBean(notificationData: NotificationData): Notification {
        val mBuilder = NotificationCompat.Builder(this)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_notification_transparent)
            .setColor(resources.getColor(R.color.blue))
            .setContentTitle(notificationData.title)
            .setContentText(notificationData.message)
            .setTicker(notificationData.message)
            .setShowWhen(true)
            .setContentIntent(notificationData.pendingIntent)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationData.message))
        return mBuilder.build()
    }

    @TargetApi(14)
    private fun buildNotificationLegacy(notificationData: NotificationData): Notification {
        val mBuilder = NotificationCompat.Builder(this)
        mBuilder.setAutoCancel(true)
        mBuilder.setContentTitle(notificationData.title)
        mBuilder.setContentText(notificationData.message)
        mBuilder.setShowWhen(true)
        mBuilder.setTicker(notificationData.message)
        mBuilder.setContentIntent(notificationData.pendingIntent)
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
        // Unlike the other variants, this one sets no colour or big-text style and uses the
        // launcher icon.
        return mBuilder.notification
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel2() {
        val name = getString(R.string.app_name)
        val description = getString(R.string.notification_channel)
        val importance = NotificationManager.IMPORTANCE_HIGH
        // NotificationChannel takes (id, name, importance), so the notification_channel string is
        // the ID and app_name is the label users see.
        val mChannel = NotificationChannel(description, name, importance)

        mChannel.setShowBadge(true)
        mChannel.enableLights(true)
        mChannel.enableVibration(true)


        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.createNotificationChannel(mChannel)
    }

    private fun storeToken(token: String) {
        // The use case runs in a coroutine that is not tied to the service, so this callback
        // returns without waiting for it.
        GlobalScope.launch {
            storeFirebaseTokenUseCase.execute(token)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before any callback reads the lateinit fields, which would otherwise throw
        // UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data
        Log.d("onMessageReceived", JSONObject(data).toString())

        // Payloads that PushHandler claims stop here, with no broadcast, activity start or
        // notification.
        if (PushHandler.getInstance().isHandled(remoteMessage.data)) return
        val dataPush = remoteMessage.data

        val taskStackBuilder = TaskStackBuilder.create(this)
        // The recharge intent and any declared parents form the base, and the deep-link intent
        // goes on top. Pressing Back from the target therefore lands on the recharge screen.
        taskStackBuilder.addNextIntentWithParentStack(navigator.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        taskStackBuilder.addNextIntent(DeepLinkIntents.buildIntent(dataPush, applicationContext, ViewModelFactory(application)))
        // Only these two deeplink values are intercepted. Any other value, or a missing key, falls
        // through to the notification path.
        when (dataPush["deeplink"]) {
            "success_multi_login" -> {
                Intent().also { intent ->
                    intent.action = "success_multi_login"
                    sendBroadcast(intent)
                }
                return
            }
            "multi_login" -> {
                // Opens the built stack immediately instead of waiting for a notification tap.
                taskStackBuilder.startActivities()
                return
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent gets
        // these extras instead of a new one being created.
        val pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        val title = dataPush["notification_title"] ?: getString(R.string.app_name)
        // Takes the first key present. A payload holding only mp_message uses that text, and one
        // with none of the three keys gets an empty message.
        val message = dataPush["notification_text"] ?: dataPush["message"] ?: dataPush["mp_message"] ?: ""
        val notificationData = NotificationData(title, message, pendingIntent)

        // SDK 26 and up needs the channel variant, 16 to 25 use the coloured builder, and anything
        // lower uses the plain one.
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildNotificationOreo(notificationData)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buildNotificationJellyBean(notificationData)
        } else {
            buildNotificationLegacy(notificationData)
        }

        // Every notification uses ID 0, so each new one replaces the one before instead of
        // stacking.
        NotificationManagerCompat.from(this)
            .notify(0, notification)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        storeToken(token)
        PushHandler.getInstance().saveToken(token)
    }

    /**
     * Bundles the three values that every builder variant reads.
     */
    data class NotificationData(val title: String, val message: String, val pendingIntent: PendingIntent?)
}
