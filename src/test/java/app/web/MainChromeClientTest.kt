/*
 * Robolectric tests for the WebView's chrome client, reached through the shadow of the activity's
 * WebView. They drive geolocation prompts, fullscreen custom views and the file chooser. They
 * check the results through the activity's result methods and its public callback fields.
 */
package app.web

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.hwlie.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainChromeClientTest {
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val client = shadowOf(activity.webView).webChromeClient

    @Test
    fun geolocationAllowsWhenGrantedElseAsksAndAnswersTheChoice() {
        val answers = mutableListOf<String>()
        val callback = GeolocationPermissions.Callback { origin, allow, retain -> answers += "$origin $allow $retain" }
        // Without the permission, each prompt requests code 100 and waits; feeding the result back
        // answers the page with the grant and clears the stored callback, so a denied "a" and a
        // granted "b" give false and true.
        for ((origin, result) in listOf("a" to PackageManager.PERMISSION_DENIED, "b" to PackageManager.PERMISSION_GRANTED)) {
            client.onGeolocationPermissionsShowPrompt(origin, callback)
            assertEquals(100, shadowOf(activity).lastRequestedPermission.requestCode)
            activity.onRequestPermissionsResult(100, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(result))
            assertNull(activity.geolocationCallback)
        }
        // Once the permission is already held, the prompt answers at once without asking.
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        client.onGeolocationPermissionsShowPrompt("c", callback)
        assertEquals(listOf("a false false", "b true false", "c true false"), answers)
    }

    @Test
    fun customViewGoesFullscreenAndBack() {
        val decor = activity.window.decorView
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        var hidden = 0
        val video = View(activity)
        // Showing a view attaches it to the decor view, adds the fullscreen flag and lets the
        // sensor pick the orientation.
        client.onShowCustomView(video) { hidden++ }
        assertSame(decor, video.parent)
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)

        // A second show while one is up removes the first view and restores the flags saved before
        // it; across both shows and the hide, exactly one hide callback runs.
        client.onShowCustomView(View(activity)) { hidden++ }
        assertNull(video.parent)
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.systemUiVisibility)
        client.onHideCustomView()
        assertEquals(1, hidden)
    }

    @Test
    fun fileChooserHandsThePickedImageToThePage() {
        val picked = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { picked += it }
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        fun choose() = client.onShowFileChooser(activity.webView, callback, params)
        // Opening the chooser again while one is pending answers the earlier callback with null,
        // which is the first null in the expected list.
        assertTrue(choose())
        assertTrue(choose())
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(activity.fileChooserRequestCode, started.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        assertEquals("image/*", started.intent.type)
        val uri = Uri.parse("content://images/1")
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        choose()
        // A cancelled result with no data answers with null and leaves no stored callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(null, listOf(uri), null), picked.map { it?.toList() })
        assertNull(activity.filePathCallback)

        // With activity checking on, only the permission-request Intent resolves, so the
        // GET_CONTENT Intent cannot start; the chooser returns false, asks for the permission with
        // code 101 and shows a toast.
        shadowOf(activity.application).checkActivities(true)
        val asking = activity.packageManager.buildRequestPermissionsIntent(arrayOf(READ_EXTERNAL_STORAGE))
        shadowOf(activity.packageManager).addResolveInfoForIntent(asking, ResolveInfo())
        assertFalse(choose())
        assertEquals(101, shadowOf(activity).lastRequestedPermission.requestCode)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("لا يمكن فتح عارض الصور"))
    }
}
