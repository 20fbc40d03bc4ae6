/*
 * The JS side of the tests: the modules of the app's own ReactHost, the events they emitted, and
 * what Android shows, read through Robolectric.
 */
package com.lorvevik.app

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.view.View
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNotificationManager

val app: Application get() = RuntimeEnvironment.getApplication()
val host: ReactHost get() = (app as ReactApplication).reactHost
val notificationManager: NotificationManager get() = app.getSystemService(NotificationManager::class.java)!!
val notifications: ShadowNotificationManager get() = shadowOf(notificationManager)

fun <T : NativeModule> module(name: String): T = host.getNativeModule(name)

/** The payloads of the events emitted to JS under [name], in order. */
fun events(name: String): List<Any?> = host.currentReactContext.emittedEvents.filter { it.key == name }.map { it.value }

/** What a module's promise resolved to; it must resolve exactly once. */
fun resolved(call: (Promise) -> Unit): Any? = ArrayList<Any?>().also { values -> call(Promise { values.add(it) }) }.single()

fun viewsWithText(activity: Activity, text: String): List<View> =
    ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

fun press(activity: Activity, label: String) = viewsWithText(activity, label).single().performClick()
