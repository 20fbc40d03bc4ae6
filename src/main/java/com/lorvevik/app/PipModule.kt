/*
 * Gives React Native JavaScript control of call-screen behaviour: entering picture-in-picture and
 * checking support, showing over or dismissing the lock screen through MainActivity, keeping the
 * screen on, and stopping the screen-share foreground service. Window changes are posted to the UI
 * thread. The companion holds the call flag and the latest context, so code without a module
 * instance can read the flag and push PipModeChanged events to JavaScript.
 */
package com.lorvevik.app

import android.app.KeyguardManager
import android.app.PictureInPictureParams
import android.content.Intent
import android.os.Build
import android.util.Log
import android.util.Rational
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.oney.WebRTCModule.MediaProjectionService

class PipModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Each new module instance overwrites this static reference, and emitPipModeChanged sends
     * events through it.
     */
    init { reactContextRef = reactContext }

    override fun getName(): String = "PipModule"

    @ReactMethod
    fun setCallActive(active: Boolean) {
        // The flag is stored even when no MainActivity is in front, in which case only the
        // lock-screen change is skipped.
        isCallActive = active
        val activity = reactApplicationContext.currentActivity as? MainActivity ?: return
        activity.runOnUiThread { activity.showOverLockScreen(active) }
    }

    /**
     * Manually request Picture-in-Picture mode.
     * Only enters PiP on API 26+. No-op otherwise.
     */
    @ReactMethod
    fun enterPictureInPictureMode() {
        val activity = reactApplicationContext.currentActivity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val params = PictureInPictureParams.Builder()
                .setAspectRatio(Rational(9, 16))
                .build()
            activity.enterPictureInPictureMode(params)
        }
    }

    /** Drop the over-lock, call-only state and ask the keyguard to dismiss. */
    @ReactMethod
    fun requestUnlock() {
        val activity = reactApplicationContext.currentActivity as? MainActivity ?: return
        activity.runOnUiThread {
            // When the device is not locked nothing happens; below API 26 the lock-screen state is
            // dropped but the keyguard stays.
            if (activity.isLocked()) {
                activity.showOverLockScreen(false)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val km = activity.getSystemService(android.content.Context.KEYGUARD_SERVICE) as KeyguardManager
                    km.requestDismissKeyguard(activity, null)
                }
            }
        }
    }

    @ReactMethod
    fun setKeepScreenOn(on: Boolean) {
        val activity = reactApplicationContext.currentActivity ?: return
        activity.runOnUiThread {
            if (on) {
                activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /** Stop the MediaProjection foreground service. Guarded — never throws. */
    @ReactMethod
    fun stopScreenShareService() {
        try {
            val ctx = reactApplicationContext
            // Any exception is logged instead of being passed to JavaScript.
            ctx.stopService(Intent(ctx, MediaProjectionService::class.java))
        } catch (e: Exception) {
            Log.w("PipModule", "stopScreenShareService failed", e)
        }
    }

    @ReactMethod fun isPipSupported(promise: Promise) {
        // Resolves true only on API 26+ with the picture-in-picture system feature present, and
        // never rejects.
        val supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            reactApplicationContext.packageManager
                .hasSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE)
        promise.resolve(supported)
    }

    /**
     * Empty hooks that the JavaScript event emitter calls when subscribing; events go out through
     * emitPipModeChanged whatever they receive.
     */
    @ReactMethod fun addListener(eventName: String) {}
    @ReactMethod fun removeListeners(count: Int) {}

    companion object {
        /**
         * Volatile because bridge methods write it while other threads may read it.
         */
        @Volatile var isCallActive = false
        @Volatile private var reactContextRef: ReactApplicationContext? = null

        fun emitPipModeChanged(isInPip: Boolean) {
            Log.d("PipModule", "emitPipModeChanged($isInPip), reactContextRef=$reactContextRef")
            // If no module has been constructed, the emit is skipped silently, yet the next log
            // line still reports completion.
            reactContextRef?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("PipModeChanged", isInPip)
            Log.d("PipModule", "emitPipModeChanged($isInPip): emit call completed")
        }
    }
}
