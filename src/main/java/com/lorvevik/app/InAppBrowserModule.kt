/*
 * Opens a URL from JS in a Custom Tab with the page title shown. It uses the current activity when
 * there is one and the application context otherwise. If the tab cannot launch, a plain view
 * intent is tried, and a failure there is swallowed too.
 */
package com.lorvevik.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Opens links in an in-app Custom Tab, falling back to a plain ACTION_VIEW
 * intent when that fails.
 */
class InAppBrowserModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "QSBrowser"

  @ReactMethod
  fun open(url: String) {
    val activity: Activity? = reactApplicationContext.currentActivity
    val context: Context = activity ?: reactApplicationContext
    try {
      val tab = CustomTabsIntent.Builder()
        .setShowTitle(true)
        .build()
      // Starting an activity from a non-activity context requires NEW_TASK.
      if (activity == null) tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      tab.launchUrl(context, Uri.parse(url))
    } catch (e: Exception) {
      // Fall back to a plain ACTION_VIEW intent.
      try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
      } catch (_: Exception) {
        // Ignored: opening a link must never crash the app.
      }
    }
  }
}
