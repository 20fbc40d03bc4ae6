package com.lorvevik.app

import android.Manifest
import android.app.Notification
import android.content.pm.ServiceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class CallServiceTest {
    private val calls get() = module<CallServiceModule>("CallServiceModule")

    /** Android runs the service that the module asked for. */
    private fun runStartedService(): ServiceController<CallForegroundService> =
        Robolectric.buildService(CallForegroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

    @Test
    fun aVideoCallRunsInTheForegroundWithMicrophoneAndCameraUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        calls.start("Maths live", null, true)
        val service = runStartedService()
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("Maths live", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Tap to return to your call", notification.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
            service.get().foregroundServiceType)

        assertEquals(1, notifications.size())
        calls.stop()
        assertEquals(CallForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertEquals(0, notifications.size())
    }

    @Test
    fun withNoTypeAllowedItStopsItself() {
        // The camera counts for video calls only, and the microphone is not granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        calls.start(null, null, false)
        val service = runStartedService().get()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(shadowOf(service).lastForegroundNotification)
    }
}
