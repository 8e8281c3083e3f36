/*
 * Checks that a fresh MainActivity puts the refresh layout in the content frame with the WebView
 * inside it. It also checks that the activity loads the home page with JavaScript on and reloads
 * on pull.
 */
package com.hwlie

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsHomePageAndPullReloads() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // The layout's parent is the frame with id android.R.id.content, which setContentView
        // fills.
        assertEquals(android.R.id.content, (activity.swipeRefresh.parent as View).id)
        assertSame(activity.swipeRefresh, activity.webView.parent)
        assertEquals("http://localhost:8080/", shadowOf(activity.webView).lastLoadedUrl)
        assertTrue(activity.webView.settings.javaScriptEnabled)

        // The pull ends in an animation that Robolectric does not draw.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(activity.swipeRefresh)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The listener is read from the private mListener field and called directly, and it must
        // trigger exactly one reload.
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
    }
}
