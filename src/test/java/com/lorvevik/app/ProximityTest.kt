package com.lorvevik.app

import android.os.PowerManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class ProximityTest {
    private val proximity get() = module<ProximityModule>("ProximityModule")

    private fun supported(yes: Boolean) = shadowOf(app.getSystemService(PowerManager::class.java))
        .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, yes)

    @Test
    fun enablingHoldsOneProximityLockThatDisableOrInvalidateReleases() {
        supported(true)
        proximity.setEnabled(true)
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        assertTrue(shadowOf(lock).tag == "lorvevik:proximity")
        proximity.setEnabled(true)
        assertSame(lock, ShadowPowerManager.getLatestWakeLock())
        proximity.setEnabled(false)
        assertFalse(lock.isHeld)

        proximity.setEnabled(true)
        val again = ShadowPowerManager.getLatestWakeLock()
        proximity.invalidate()
        assertFalse(again.isHeld)
    }

    @Test
    fun anUnsupportedLevelTakesNoLock() {
        supported(false)
        proximity.setEnabled(true)
        assertNull(ShadowPowerManager.getLatestWakeLock())
    }
}
