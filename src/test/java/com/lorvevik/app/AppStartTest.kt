package com.lorvevik.app

import com.facebook.react.ReactApplication
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsWithItsModulesAndMainActivityAsTheRoot() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val host = (app as ReactApplication).reactHost
        for (name in listOf("PipModule", "IncomingCallModule", "LocalNotificationModule", "CallServiceModule",
                "ProximityModule", "AudioGateModule", "QSBrowser")) {
            assertNotNull(name, host.getNativeModule(name))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(main, host.currentReactContext.currentActivity)
    }
}
