package com.lorvevik.app

import android.app.Notification
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalNotificationTest {
    private val local get() = module<LocalNotificationModule>("LocalNotificationModule")

    private fun tapIntent(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun childrenAndTheSummaryArePostedAndATappedRouteReachesJsOnce() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        local.showNotification("Homework", "Due Friday", "/homework/3", 1)
        local.showNotification("Message", "Hi", "", 2)
        val ids = notifications.activeNotifications.map { it.id }.sorted()
        assertEquals(1999, ids[0])
        assertTrue(ids[1] >= 2000)
        assertEquals(listOf(ids[1] + 1), ids.drop(2))
        val summary = notifications.getNotification(1999)
        assertEquals(2, summary.number)
        assertEquals("/more/notifications", tapIntent(summary).getStringExtra("notification_route"))

        val tap = tapIntent(notifications.getNotification(ids[1]))
        main.newIntent(tap)
        main.newIntent(tap)
        main.newIntent(tapIntent(notifications.getNotification(ids[2])))
        assertEquals(listOf(mapOf("route" to "/homework/3")), events("NotificationTapped"))

        local.clearAll()
        assertEquals(0, notifications.size())
    }

    @Test
    fun aChildStillShownWhenTheProcessRestartsIsNotReplaced() {
        local.showNotification("Homework", "Due Friday", "/homework/3", 1)
        val shown = notifications.activeNotifications.maxOf { it.id }
        // A new process starts the counter again where the first one did.
        LocalNotificationModule::class.java.getDeclaredField("nextNotificationId").apply { isAccessible = true }.setInt(null, shown)
        local.showNotification("Message", "Hi", "/chat/5", 2)
        assertEquals("/homework/3", tapIntent(notifications.getNotification(shown)).getStringExtra("notification_route"))
        assertEquals(3, notifications.size())
    }

    @Test
    fun theLaunchRouteIsResolvedOnceThenNull() {
        Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("notification_route", "/chat/5")).setup()
        assertEquals(mapOf("route" to "/chat/5"), resolved { local.getInitialNotificationTap(it) })
        assertNull(resolved { local.getInitialNotificationTap(it) })
    }
}
