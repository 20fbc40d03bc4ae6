/*
 * Hosts the React Native root and manages the window behaviour the call flow depends on. An
 * "accept" call_action, whether on launch or on a later intent, lets the window show over the lock
 * screen and turn the screen on; leaving the app while locked turns this off again. When the user
 * leaves during an active call, the activity enters portrait picture-in-picture and reports the
 * mode to JS through PipModule. Each new intent replaces getIntent() and is passed to both the
 * call-action and notification-tap emitters.
 */
package com.lorvevik.app

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {
    override fun getMainComponentName(): String = "lorvevik_reactnative"
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        // Saved instance state is deliberately discarded
        super.onCreate(null)

        // When launched with an "accept" call action, show over the lock screen
        val action = intent?.getStringExtra("call_action")
        if (action == "accept") {
            showOverLockScreen(true)
        }
    }

    fun isLocked(): Boolean {
        val km = getSystemService(android.content.Context.KEYGUARD_SERVICE) as? android.app.KeyguardManager
        // If no KeyguardManager is available, the device counts as unlocked.
        return km?.isKeyguardLocked ?: false
    }

    fun showOverLockScreen(enabled: Boolean) {
        // API 27 added activity-level setShowWhenLocked and setTurnScreenOn; older versions use
        // the window flags instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(enabled)
            setTurnScreenOn(enabled)
        } else {
            @Suppress("DEPRECATION")
            if (enabled) {
                window.addFlags(
                    android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            } else {
                window.clearFlags(
                    android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            }
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // While the device is locked, stop showing over the lock screen.
        if (isLocked()) showOverLockScreen(false)

        android.util.Log.d("MainActivity", "onUserLeaveHint, isCallActive=${PipModule.isCallActive}, sdk=${android.os.Build.VERSION.SDK_INT}")
        // PictureInPictureParams needs API 26, hence the version check.
        if (PipModule.isCallActive && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Emit JS event before entering PiP
            PipModule.emitPipModeChanged(true)
            // A successful entry emits true again through onPictureInPictureModeChanged; a refused
            // one is reverted to false below.
            val builder = android.app.PictureInPictureParams.Builder()
                .setAspectRatio(android.util.Rational(9, 16)) // Portrait aspect ratio
            val entered = enterPictureInPictureMode(builder.build())
            android.util.Log.d("MainActivity", "enterPictureInPictureMode() returned $entered")
            if (!entered) {
                PipModule.emitPipModeChanged(false) // revert if PiP failed
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: android.content.res.Configuration,
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        android.util.Log.d("MainActivity", "onPictureInPictureModeChanged($isInPictureInPictureMode)")
        PipModule.emitPipModeChanged(isInPictureInPictureMode)
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // Store the new intent so getIntent() returns it
        setIntent(intent)
        // Because of setIntent above, getInitialCallAction and getInitialNotificationTap read this
        // intent rather than the original launch intent.
        val action = intent.getStringExtra("call_action")
        if (action == "accept") {
            showOverLockScreen(true)
        }
        // Emit events if JS is already running
        IncomingCallModule.emitCallActionFromIntent(intent)
        // Each emitter does nothing when its extra is missing, so both can run on every new
        // intent.
        LocalNotificationModule.emitNotificationTapFromIntent(intent)
    }
}
