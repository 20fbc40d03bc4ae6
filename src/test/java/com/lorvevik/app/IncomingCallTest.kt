package com.lorvevik.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    private val calls get() = module<IncomingCallModule>("IncomingCallModule")
    private val main = Robolectric.buildActivity(MainActivity::class.java)

    private fun ring(caller: String) = calls.showIncomingCall(caller, "video", "class-7b", 42.0, "teacher", 7.0, "a.png")

    private fun callScreen(): ActivityController<IncomingCallActivity> = Robolectric.buildActivity(
        IncomingCallActivity::class.java,
        shadowOf(notifications.getNotification(IncomingCallModule.NOTIFICATION_ID).fullScreenIntent).savedIntent,
    ).setup()

    private fun answer(label: String) {
        main.setup()
        ring("Amina")
        ring("Bilal")
        val screen = callScreen().get()
        press(screen, label)
        assertTrue(screen.isFinishing)
        assertEquals(0, notifications.size())
        main.newIntent(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aSecondCallReplacesTheFirstOnOneHighPriorityFullScreenNotification() {
        ring("Amina")
        ring("Bilal")
        val notification = notifications.allNotifications.single()
        assertEquals("incoming_calls", notification.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("incoming_calls").importance)
        assertEquals("Bilal", notification.extras.getString(Notification.EXTRA_TITLE))
        val screen = callScreen()
        assertEquals(1, viewsWithText(screen.get(), "Bilal").size)
        assertEquals(1, viewsWithText(screen.get(), "Incoming video call").size)
        screen.newIntent(Intent().putExtra("callerName", "Chen"))
        assertEquals(1, viewsWithText(screen.get(), "Chen").size)
    }

    @Test
    fun acceptReachesRunningMainActivityOverTheLockScreenAndJs() {
        answer("Accept")
        assertTrue(shadowOf(main.get()).showWhenLocked)
        assertEquals(
            listOf(mapOf("action" to "accept", "callerName" to "Bilal", "callerAvatar" to "a.png", "callType" to "video",
                "roomName" to "class-7b", "conversationId" to 42.0, "callerType" to "teacher", "callerId" to 7.0)),
            events("IncomingCallAction"))
    }

    @Test
    fun declineReachesJsWithoutShowingOverTheLockScreen() {
        answer("Decline")
        assertFalse(shadowOf(main.get()).showWhenLocked)
        assertEquals("decline", (events("IncomingCallAction").single() as Map<*, *>)["action"])
    }

    @Test
    fun aColdStartActionIsResolvedOnceThenNull() {
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("call_action", "accept").putExtra("callerName", "Amina")).setup()
        val action = resolved { calls.getInitialCallAction(it) } as Map<*, *>
        assertEquals(listOf("accept", "Amina"), listOf(action["action"], action["callerName"]))
        assertNull(resolved { calls.getInitialCallAction(it) })
        assertEquals(emptyList<Any?>(), events("IncomingCallAction"))
    }

    @Test
    fun cancelRemovesTheNotificationAndClosesTheCallScreen() {
        ring("Amina")
        val screen = callScreen()
        calls.cancelIncomingCall()
        assertEquals(0, notifications.size())
        assertTrue(screen.get().isFinishing)
    }
}
