/*
 * Keeps capture alive in the background by running as a foreground service with an ongoing,
 * low-priority call notification. onStartCommand reads the title, text and video extras and makes
 * sure the channel exists. It builds a notification that reopens MainActivity, then goes
 * foreground with types that match the granted permissions. If no type applies, or the OS refuses
 * the start, the service stops itself. onDestroy removes the notification.
 */
package com.lorvevik.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * Foreground service that JS starts around a live call so the microphone (and
 * the camera for video calls) keeps working in the background, and stops when
 * the call ends.
 */
class CallForegroundService : Service() {
  /**
   * The service is only started, never bound.
   */
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // A null intent or a missing extra falls back to the default text and to no video.
    val title = intent?.getStringExtra(EXTRA_TITLE) ?: "LorveVik call in progress"
    val text = intent?.getStringExtra(EXTRA_TEXT) ?: "Tap to return to your call"
    val withVideo = intent?.getBooleanExtra(EXTRA_VIDEO, false) ?: false

    ensureChannel()
    // SINGLE_TOP with REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
    // a new one.
    val openApp = PendingIntent.getActivity(
      this,
      0,
      Intent(this, MainActivity::class.java).addFlags(
        Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
      ),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    val notification = NotificationCompat.Builder(this, CHANNEL_ID)
      .setSmallIcon(applicationInfo.icon)
      .setContentTitle(title)
      .setContentText(text)
      .setOngoing(true)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      .setContentIntent(openApp)
      .build()

    try {
      // From Q on, types are declared explicitly. Microphone is added only if RECORD_AUDIO is
      // granted, and camera only for video calls with CAMERA granted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        var types = 0
        if (granted(Manifest.permission.RECORD_AUDIO)) types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        if (withVideo && granted(Manifest.permission.CAMERA)) types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
        // With no declarable type the service never goes foreground and ends at once.
        if (types == 0) {
          stopSelf()
          return START_NOT_STICKY
        }
        startForeground(NOTIFICATION_ID, notification, types)
      } else {
        startForeground(NOTIFICATION_ID, notification)
      }
    } catch (e: Exception) {
      // The OS refused the foreground start: stop instead of crashing
      Log.w("CallForegroundService", "startForeground failed: ${e.message}")
      stopSelf()
      return START_NOT_STICKY
    }
    // Not sticky: if the system kills the service, it is not recreated without a new start from
    // JS.
    return START_NOT_STICKY
  }

  private fun granted(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

  private fun ensureChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // The channel is created only once, so later edits to its name or importance here do not
      // change an existing channel.
      if (manager.getNotificationChannel(CHANNEL_ID) == null) {
        val channel = NotificationChannel(
          CHANNEL_ID,
          "Ongoing call",
          NotificationManager.IMPORTANCE_LOW
        ).apply {
          description = "Shown while a class call is running so your microphone keeps working in the background"
          setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
      }
    }
  }

  override fun onDestroy() {
    stopForeground(STOP_FOREGROUND_REMOVE)
    super.onDestroy()
  }

  /**
   * These extra keys are shared with CallServiceModule, which puts them on the start intent.
   */
  companion object {
    const val CHANNEL_ID = "ongoing_call"
    const val NOTIFICATION_ID = 9002
    const val EXTRA_TITLE = "title"
    const val EXTRA_TEXT = "text"
    const val EXTRA_VIDEO = "video"
  }
}
