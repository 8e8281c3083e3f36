/*
 * Handles the WebView's browser-chrome requests for the hosting MainActivity: location prompts,
 * full-screen video views and file picking. Location and file requests that cannot be answered at
 * once are stored on activity fields (geolocationCallback, geolocationOrigin, filePathCallback),
 * so the activity can finish them later in its permission or result handling. Full-screen state is
 * kept on this object. onShowCustomView saves the decor's system UI flags and the requested
 * orientation before changing them, and onHideCustomView restores both, so the two calls must come
 * in pairs.
 */
package app.web

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.hwlie.MainActivity

class MainChromeClient(val activity: MainActivity) : WebChromeClient() {
    /**
     * The view now shown full screen over the decor; a non-null value marks that full-screen mode
     * is active.
     */
    var customView: View? = null
    var customViewCallback: CustomViewCallback? = null
    /**
     * Captured in onShowCustomView and written back in onHideCustomView; these values only mean
     * something while customView is set.
     */
    var savedSystemUiVisibility = 0
    var savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback?
    ) {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Grants this origin access but passes false for retain, so the decision is not
            // remembered for later prompts.
            callback?.invoke(origin, true, false)
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                100
            )
            // The callback is stored instead of invoked, so the activity can answer it once the
            // user responds to the request made with code 100.
            activity.geolocationCallback = callback
            activity.geolocationOrigin = origin
        }
    }

    /**
     * Undoes onShowCustomView in reverse order: it detaches the view, restores the flags and
     * orientation, then tells WebView the view is gone. Clearing the callback stops a second call
     * from notifying twice.
     */
    override fun onHideCustomView() {
        (activity.window.decorView as FrameLayout).removeView(customView)
        customView = null
        activity.window.decorView.systemUiVisibility = savedSystemUiVisibility
        activity.requestedOrientation = savedOrientation
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A show request that arrives while a view is already up ends full-screen mode instead of
        // stacking a second view.
        if (customView != null) {
            onHideCustomView()
            return
        }
        customView = view
        // Saving the flags before overwriting them lets onHideCustomView return the decor to
        // exactly its earlier state.
        savedSystemUiVisibility = activity.window.decorView.systemUiVisibility
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        (activity.window.decorView as FrameLayout).addView(
            customView,
            FrameLayout.LayoutParams(-1, -1)
        )
        savedOrientation = activity.requestedOrientation
        // SENSOR lets the video follow the device rotation; the activity's earlier setting is kept
        // in savedOrientation.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        customViewCallback = callback
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Any callback left by an earlier chooser is answered with null before it is replaced, so
        // that request is not left open.
        activity.filePathCallback?.onReceiveValue(null)
        activity.filePathCallback = filePathCallback

        val intent = fileChooserParams?.createIntent()

        // A picker is only launched when WebView's params produce an intent. The launched intent
        // is a GET_CONTENT for openable images, and its result returns to the activity under
        // fileChooserRequestCode.
        if (intent != null) {
            val contentIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }

            try {
                activity.startActivityForResult(contentIntent, activity.fileChooserRequestCode)
            } catch (e: Exception) {
                // If no picker could start, read-storage permission is requested with code 101
                // when it is missing, the stored callback is dropped and a long toast is shown.
                // Returning false tells WebView the chooser was not handled.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        101
                    )
                }
                Log.e("FileChooserError", "Error opening file chooser", e)
                activity.filePathCallback = null
                Toast.makeText(
                    activity.applicationContext,
                    "لا يمكن فتح عارض الصور في التطبيق, يرجى استخدام الموقع بدل التطبيق لتحديث الصور وتواصل مع فريق الدعم لحل المشكلة في التطبيق",
                    Toast.LENGTH_LONG
                ).show()
                return false
            }
        }
        // True tells WebView that this client took the callback stored above.
        return true
    }
}
