/*
 * Posts general notifications as one group with a summary and reports taps back to JavaScript as
 * routes. Each showNotification call posts a child with its own ID and tap intent, then reposts
 * the summary, which opens the notifications screen. A route travels as a "notification_route"
 * extra on the app's launch intent. When MainActivity receives a new intent, it passes it to
 * emitNotificationTapFromIntent; at startup, JS pulls the launch route with
 * getInitialNotificationTap. Both paths remove the extra after reading it, so a tap is reported at
 * most once per intent.
 */
package com.lorvevik.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Shows native Android notifications.
 *
 * Exposes to JS:
 *   showNotification(title, body, route, badge)         - shows native notification
 *   clearAll()                                          - dismisses all our notifications
 *   getInitialNotificationTap()                         - consume launching-intent tap action
 *   Event: "NotificationTapped" -> { route }
 */
class LocalNotificationModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val CHANNEL_ID = "general_notifications"
        private const val GROUP_KEY = "qs_notifications"

        // Starting notification ID — incremented per notification so each gets a unique slot
        private var nextNotificationId = 2000
        /**
         * Child IDs start at 2000 and only increase, so this summary ID never replaces a child.
         */
        private const val SUMMARY_ID = 1999   // group summary

        /**
         * Overwritten by each new module instance; while null, tap events are dropped, though the
         * extra is still removed.
         */
        @Volatile private var reactContextRef: ReactApplicationContext? = null

        /**
         * Parses [intent] for a "notification_route" extra (set by a tap on our
         * posted notification), emits it as a "NotificationTapped" RN event, then
         * removes the extra so it won't fire again.
         */
        fun emitNotificationTapFromIntent(intent: Intent) {
            val params = notificationTapMapFrom(intent) ?: return
            intent.removeExtra("notification_route")
            reactContextRef
                ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("NotificationTapped", params)
        }

        /** Builds the WritableMap from the intent extras, or null if absent. */
        private fun notificationTapMapFrom(intent: Intent): WritableMap? {
            // Only non-empty routes are ever stored, so tapping a notification posted with an
            // empty route gives null and no event.
            val route = intent.getStringExtra("notification_route") ?: return null
            return Arguments.createMap().apply { putString("route", route) }
        }
    }

    override fun getName(): String = "LocalNotificationModule"

    init {
        reactContextRef = reactContext
    }

    @ReactMethod
    fun showNotification(
        title: String,
        body: String,
        route: String,
        badge: Int,
    ) {
        val context = reactApplicationContext

        // Create notification channel (Android 8+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Notifications",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "New messages and other academy notifications"
                enableVibration(true)
                setShowBadge(true)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
            }
            notificationManager.createNotificationChannel(channel)
        }

        // Intent: tap → open app, passing the route if one was given
        val tapIntent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (route.isNotEmpty()) {
                putExtra("notification_route", route)
            }
        }

        // The counter restarts with the process, so first move it past any child still shown.
        NotificationManagerCompat.from(context).activeNotifications
            .filter { it.notification.group == GROUP_KEY }
            .forEach { nextNotificationId = maxOf(nextNotificationId, it.id + 1) }
        // The ID doubles as the PendingIntent request code, so under FLAG_UPDATE_CURRENT each
        // child keeps its own route instead of sharing one that later calls rewrite.
        val notificationId = nextNotificationId++
        val pendingIntent = PendingIntent.getActivity(
            context, notificationId, tapIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Individual notification
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setNumber(badge)  // App icon badge count
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setGroup(GROUP_KEY)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
            .setContentIntent(pendingIntent)

        // Under GROUP_ALERT_SUMMARY children post silently; sound and vibration come from the
        // summary posted below.
        NotificationManagerCompat.from(context).notify(notificationId, builder.build())

        // Group summary — tap opens the notifications screen
        val summaryTapIntent: Intent? = context.packageManager
            .getLaunchIntentForPackage(context.packageName)?.apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("notification_route", "/more/notifications")
            }
        // Fixed request code, so every repost reuses and updates the same summary PendingIntent.
        val summaryPendingIntent = PendingIntent.getActivity(
            context, SUMMARY_ID, summaryTapIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val summaryBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle("LorveVik")
            .setContentText("New notifications")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setNumber(badge)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setGroup(GROUP_KEY)
            .setGroupSummary(true)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
            .setContentIntent(summaryPendingIntent)

        // Same ID on every call, so the summary is replaced rather than duplicated and its number
        // follows the latest badge.
        NotificationManagerCompat.from(context).notify(SUMMARY_ID, summaryBuilder.build())
    }

    @ReactMethod
    fun clearAll() {
        // cancelAll removes every notification this app has posted, including the incoming-call
        // notification from IncomingCallModule.
        NotificationManagerCompat.from(reactApplicationContext).cancelAll()
    }

    /**
     * Returns the route from the current activity's launching intent extras
     * (set by a tap on a notification we posted), or null if there is none.
     * The extra is consumed.
     */
    @ReactMethod
    fun getInitialNotificationTap(promise: Promise) {
        // With no current activity, the promise resolves null.
        val intent = reactApplicationContext.currentActivity?.intent
        val params = intent?.let { notificationTapMapFrom(it) }
        // Consume so it doesn't re-fire on screen re-mounts / re-entry
        intent?.removeExtra("notification_route")
        promise.resolve(params)
    }

    // ── Required by NativeEventEmitter ──
    @ReactMethod fun addListener(eventName: String) { }
    @ReactMethod fun removeListeners(count: Int) { }
}
