/*
 * Robolectric tests for the WebView client and for the touch and dialog listeners the activity
 * installs. A dynamic proxy fakes the requests. Network state, granted permissions and resolvable
 * activities are set through shadows before each client callback runs, either called directly or
 * through a load.
 */
package app.web

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import com.hwlie.MainActivity
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainWebViewClientTest {
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val webView = activity.webView
    private val client = shadowOf(webView).webViewClient

    /** A request the host would hand in: its URL, and [main] for the rest. */
    private fun request(url: String, main: Boolean = true) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(WebResourceRequest::class.java)
    ) { _, method, _ -> if (method.name == "getUrl") Uri.parse(url) else main } as WebResourceRequest

    @Test
    fun pageFinishedStopsSpinnerSavesUrlAndLetsPullOnlyAtTop() {
        activity.swipeRefresh.isRefreshing = true
        // Makes loadUrl run the client's start and finish callbacks; the looper must idle before
        // they are delivered.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        webView.loadUrl("http://a/page")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.swipeRefresh.isRefreshing)
        // A fresh activity opening the same URL shows that the finished load stored it in the
        // shared preferences.
        val next = Robolectric.setupActivity(MainActivity::class.java)
        assertEquals("http://a/page", shadowOf(next.webView).lastLoadedUrl)

        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        val listener = shadowOf(webView).onTouchListener
        // Any scroll offset above zero disables the pull, and false is returned so the WebView
        // keeps the touch.
        webView.scrollY = 50
        assertFalse(listener.onTouch(webView, touch))
        assertFalse(activity.swipeRefresh.isEnabled)
        webView.scrollY = 0
        listener.onTouch(webView, touch)
        assertTrue(activity.swipeRefresh.isEnabled)
    }

    @Test
    fun mapPageAsksLocationUnlessGranted() {
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        client.onPageStarted(webView, "http://a/map", null)
        assertNull(shadowOf(activity).lastRequestedPermission)
        // With the permission denied, the same map URL requests it with code 100.
        shadowOf(activity.application).denyPermissions(ACCESS_FINE_LOCATION)
        client.onPageStarted(webView, "http://a/map", null)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(100, asked.requestCode)
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), asked.requestedPermissions)
    }

    @Test
    fun loadErrorShowsToastOnlineAndRetryDialogOffline() {
        val error = object : WebResourceError() {
            override fun getErrorCode() = 0
            override fun getDescription() = "failed"
        }
        // A failure of a non-main-frame request, here with every Boolean of the proxy false, shows
        // nothing.
        client.onReceivedError(webView, request("http://a/x", false), error)
        assertNull(ShadowToast.getLatestToast())
        val failed = request("http://a/")
        client.onReceivedError(webView, failed, error)
        assertEquals("خطأ في تحميل الصفحة", ShadowToast.getTextOfLatestToast())

        // A null active network switches the main-frame error from a toast to the retry dialog.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        client.onReceivedError(webView, failed, error)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("لا يوجد اتصال بالإنترنت", shadowOf(dialog).title)
        assertEquals("الرجاء التحقق من اتصال الإنترنت وحاول مرة أخرى", shadowOf(dialog).message)
        assertEquals("إلغاء", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        val reload = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("إعادة تحميل", reload.text)
        // The click is delivered through the main looper, so it must idle before the single reload
        // is counted.
        reload.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun appLinksLeaveTheWebViewAndPagesStay() {
        // tel, mailto and both https URLs are each handed to an ACTION_VIEW activity with the URL
        // as its data, and the client reports the load as handled.
        for (url in listOf("tel:123", "mailto:a@b.c", "https://x.org/external", "https://x.org/com.hwlie")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)
        }
        // A plain http page stays in the WebView and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("http://a/page")))
        assertNull(shadowOf(activity).nextStartedActivity)
        // Even when no activity can resolve the tel Intent, the client still reports the load as
        // handled.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:1")))
    }
}
