package com.lorvevik.app

import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.WindowManager
import com.oney.WebRTCModule.MediaProjectionService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallWindowTest {
    private val pip get() = module<PipModule>("PipModule")
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun leavingDuringAnActiveCallEntersPipAndReportsIt() {
        pip.setCallActive(true)
        assertTrue(PipModule.isCallActive)
        assertTrue(shadowOf(main.get()).showWhenLocked)
        main.userLeaving()
        assertTrue(main.get().isInPictureInPictureMode)
        main.get().onPictureInPictureModeChanged(false, Configuration())
        assertEquals(listOf(true, false), events("PipModeChanged"))
    }

    @Test
    fun leavingWithNoActiveCallStaysOutOfPip() {
        pip.setCallActive(true)
        pip.setCallActive(false)
        assertFalse(shadowOf(main.get()).showWhenLocked)
        main.userLeaving()
        assertFalse(main.get().isInPictureInPictureMode)
        assertEquals(emptyList<Any?>(), events("PipModeChanged"))
    }

    @Test
    fun pipOnRequestAndWhatTheDeviceOffers() {
        pip.enterPictureInPictureMode()
        assertTrue(main.get().isInPictureInPictureMode)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        assertEquals(true, resolved { pip.isPipSupported(it) })
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false)
        assertEquals(false, resolved { pip.isPipSupported(it) })
    }

    @Test
    fun requestUnlockDropsTheOverLockStateOnlyWhenLocked() {
        pip.setCallActive(true)
        // Unlocked, the keyguard is not asked (Robolectric's would fail on the null callback).
        pip.requestUnlock()
        assertTrue(shadowOf(main.get()).showWhenLocked)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        pip.requestUnlock()
        assertFalse(shadowOf(main.get()).showWhenLocked)
    }

    @Test
    fun keepScreenOnSetsAndClearsTheWindowFlag() {
        val flags = { main.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
        pip.setKeepScreenOn(true)
        assertTrue(flags() != 0)
        pip.setKeepScreenOn(false)
        assertEquals(0, flags())
    }

    @Test
    fun stopScreenShareServiceStopsTheMediaProjectionService() {
        pip.stopScreenShareService()
        assertEquals(MediaProjectionService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
