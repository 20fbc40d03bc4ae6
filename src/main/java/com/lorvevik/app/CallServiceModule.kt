/*
 * Bridges JS calls to starting and stopping CallForegroundService. The title, text and video flag
 * travel as intent extras that the service reads. Both methods only log exceptions, so JS gets no
 * result either way.
 */
package com.lorvevik.app

import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/** JS bridge for starting and stopping CallForegroundService. */
class CallServiceModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "CallServiceModule"

  @ReactMethod
  fun start(title: String?, text: String?, video: Boolean) {
    // Best-effort: a refused start is logged, never thrown.
    try {
      val intent = Intent(reactContext, CallForegroundService::class.java).apply {
        putExtra(CallForegroundService.EXTRA_TITLE, title)
        putExtra(CallForegroundService.EXTRA_TEXT, text)
        putExtra(CallForegroundService.EXTRA_VIDEO, video)
      }
      // A foreground start obliges the service to call startForeground promptly.
      // CallForegroundService does so in onStartCommand or stops itself.
      ContextCompat.startForegroundService(reactContext, intent)
    } catch (e: Exception) {
      Log.w("CallServiceModule", "start failed: ${e.message}")
    }
  }

  @ReactMethod
  fun stop() {
    try {
      // Stopping runs the service's onDestroy, which removes the ongoing notification.
      reactContext.stopService(Intent(reactContext, CallForegroundService::class.java))
    } catch (e: Exception) {
      Log.w("CallServiceModule", "stop failed: ${e.message}")
    }
  }
}
