/*
 * Posts a high-priority call-category notification whose full-screen and tap intents open
 * IncomingCallActivity with the caller details as extras, and sends the user's response back to
 * JavaScript. A "call_action" extra on an intent that reaches the app becomes an
 * "IncomingCallAction" event in one of two ways: it is pushed through the companion's emitter, or
 * JS pulls it once with getInitialCallAction. The companion keeps the latest React context and a
 * weak reference to the call activity, so static callers such as MainActivity can emit events and
 * cancelIncomingCall can close the screen. Both paths remove the extra after reading it, so each
 * action reaches JS at most once per intent.
 */
package com.lorvevik.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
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

import java.lang.ref.WeakReference

/**
 * Shows a native Android notification when a call arrives.
 *
 * The notification uses a full-screen intent (launches [IncomingCallActivity]).
 *
 * Exposes to JS:
 *   showIncomingCall(callerName, callType, roomName, conversationId, callerType, callerId, callerAvatar?)
 *   cancelIncomingCall()
 *   getInitialCallAction()
 *   Event: "IncomingCallAction" -> { action, roomName, conversationId, callerType, callerId, callerName, callerAvatar, callType }
 */
class IncomingCallModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        /**
         * Once a channel with this ID exists, Android keeps its sound and importance, so later
         * edits in showIncomingCall only take effect under a new ID or after reinstall.
         */
        private const val CHANNEL_ID = "incoming_calls"
        /**
         * Fixed ID, so each new call replaces the previous call notification; it also serves as
         * the PendingIntent request code.
         */
        const val NOTIFICATION_ID = 9001

        /**
         * Held weakly so this static field does not keep a finished activity alive;
         * cancelIncomingCall finishes whatever it still resolves to.
         */
        @Volatile var currentActivity: WeakReference<IncomingCallActivity>? = null

        /**
         * Overwritten whenever a module instance is created, so static emitters use the newest
         * context; while null, emitted events are dropped.
         */
        @Volatile private var reactContextRef: ReactApplicationContext? = null

        /** Cancel just the notification — safe to call from the activity itself. */
        fun cancelNotificationOnly(context: Context) {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        }

        /**
         * Parses [intent] for a "call_action" extra, emits it as an
         * "IncomingCallAction" RN event, then removes the extra so it won't
         * fire again.
         */
        fun emitCallActionFromIntent(intent: Intent) {
            val params = callActionMapFrom(intent) ?: return
            // The extra is removed before the context check, so an action that arrives while no
            // React context is set is discarded rather than emitted later.
            intent.removeExtra("call_action")
            reactContextRef
                ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("IncomingCallAction", params)
        }

        /** Builds the WritableMap from the intent extras, or null if no call action present. */
        private fun callActionMapFrom(intent: Intent): WritableMap? {
            val action = intent.getStringExtra("call_action") ?: return null
            return Arguments.createMap().apply {
                putString("action", action)
                putString("callerName", intent.getStringExtra("callerName"))
                putString("callerAvatar", intent.getStringExtra("callerAvatar"))
                putString("callType", intent.getStringExtra("callType"))
                putString("roomName", intent.getStringExtra("roomName"))
                // IDs are read as doubles to match JS numbers; an absent numeric extra becomes
                // 0.0, while absent strings are put as null.
                putDouble("conversationId", intent.getDoubleExtra("conversationId", 0.0))
                putString("callerType", intent.getStringExtra("callerType"))
                putDouble("callerId", intent.getDoubleExtra("callerId", 0.0))
            }
        }
    }

    override fun getName(): String = "IncomingCallModule"

    init {
        reactContextRef = reactContext
    }

    @ReactMethod
    fun showIncomingCall(
        callerName: String,
        callType: String,
        roomName: String,
        conversationId: Double,
        callerType: String,
        callerId: Double,
        callerAvatar: String?,
    ) {
        val context = reactApplicationContext

        // Create notification channel (required on Android 8+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Incoming Calls",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Incoming audio/video call alerts"
                enableVibration(true)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                setSound(
                    RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE),
                    android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            // Creating a channel that already exists only updates its name and description, so
            // running this on every call leaves existing settings as they are.
            notificationManager.createNotificationChannel(channel)
        }

        // Full-screen intent — launches IncomingCallActivity
        val fullScreenIntent = Intent(context, IncomingCallActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP lets an IncomingCallActivity already on top take the new
            // extras instead of stacking a second copy.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("callerName", callerName)
            putExtra("callerAvatar", callerAvatar)
            putExtra("callType", callType)
            putExtra("roomName", roomName)
            putExtra("conversationId", conversationId)
            putExtra("callerType", callerType)
            putExtra("callerId", callerId)
        }
        // FLAG_UPDATE_CURRENT rewrites the extras of the existing PendingIntent with this request
        // code, so the notification opens with the latest caller; FLAG_IMMUTABLE gives the
        // explicit mutability that Android 12 and later require.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID, fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(callerName)
                .setContentText(if (callType == "video") "Incoming video call..." else "Incoming audio call...")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setContentIntent(fullScreenPendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build())
    }

    @ReactMethod
    fun cancelIncomingCall() {
        cancelNotificationOnly(reactApplicationContext)
        // If the weak reference no longer resolves, only the notification is removed.
        Companion.currentActivity?.get()?.finish()
    }

    /**
     * Returns the call action from the current activity's launching intent
     * extras, or null if there is none. The extra is consumed.
     */
    @ReactMethod
    fun getInitialCallAction(promise: Promise) {
        // Uses the intent of whichever activity is current; with no activity or no call_action
        // extra, the promise resolves null.
        val intent = reactApplicationContext.currentActivity?.intent
        val params = intent?.let { callActionMapFrom(it) }
        // Consume so it doesn't re-fire on screen re-mounts
        intent?.removeExtra("call_action")
        promise.resolve(params)
    }

    // ── Required by NativeEventEmitter ──
    @ReactMethod fun addListener(eventName: String) { }
    @ReactMethod fun removeListeners(count: Int) { }
}
