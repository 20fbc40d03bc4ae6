/*
 * Turns screen-off-near-the-face on and off from JavaScript by holding or releasing a single
 * proximity wake lock, and releases it on teardown.
 */
package com.lorvevik.app

import android.content.Context
import android.os.PowerManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Uses PROXIMITY_SCREEN_OFF_WAKE_LOCK — the platform's own proximity sensor turns the
 * screen off near the face and back on when clear.
 */
class ProximityModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private var lock: PowerManager.WakeLock? = null

    override fun getName(): String = "ProximityModule"

    @ReactMethod
    fun setEnabled(on: Boolean) {
        val pm = reactApplicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
            ?: return
        if (!on) {
            // Release errors are ignored and the reference is dropped, so a later enable creates a
            // fresh lock.
            try { if (lock?.isHeld == true) lock?.release() } catch (e: Exception) {}
            lock = null
            return
        }
        // A second enable keeps the held lock; where this level is unsupported, nothing is
        // acquired and no error is reported.
        if (lock?.isHeld == true) return
        if (pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            lock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "lorvevik:proximity")
            // Not reference-counted, so a single release frees it.
            lock?.setReferenceCounted(false)
            lock?.acquire()
        }
    }

    override fun invalidate() {
        try { if (lock?.isHeld == true) lock?.release() } catch (e: Exception) {}
        lock = null
        super.invalidate()
    }

    @ReactMethod fun addListener(eventName: String) {}
    @ReactMethod fun removeListeners(count: Int) {}
}
