package com.lorvevik.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppBrowserTest {
    private val browser get() = module<InAppBrowserModule>("QSBrowser")
    private val url = "https://example.org/lesson/1"

    /** An activity with no Custom Tabs provider. */
    class NoTabsActivity : Activity() {
        override fun startActivity(intent: Intent, options: Bundle?) {
            if (intent.hasExtra(CustomTabsIntent.EXTRA_SESSION)) throw ActivityNotFoundException()
            super.startActivity(intent, options)
        }
    }

    @Test
    fun opensACustomTabWithItsTitleFromTheCurrentActivity() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        browser.open(url)
        val tab = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals(Uri.parse(url), tab.data)
        assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, tab.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1))
        assertEquals(0, tab.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun withNoActivityTheTabOpensInANewTask() {
        browser.open(url)
        val tab = shadowOf(app).nextStartedActivity
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertTrue(tab.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun aTabThatCannotLaunchFallsBackToAPlainView() {
        val activity = Robolectric.buildActivity(NoTabsActivity::class.java).setup().get()
        host.currentReactContext.currentActivity = activity
        browser.open(url)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.parse(url), view.data)
        assertFalse(view.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }
}
