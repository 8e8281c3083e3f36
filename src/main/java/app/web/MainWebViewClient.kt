/*
 * Drives page-load behaviour for the activity's WebView. When a page finishes, it stops the
 * pull-to-refresh spinner and saves the last loaded URL. Before pages whose URL contains "map", it
 * asks for fine-location permission. Main-frame load failures are reported with a retry dialog
 * when offline and with a toast otherwise. Phone, mail and a few custom targets are handed to
 * other apps through ACTION_VIEW instead of loading in the WebView.
 */
package app.web

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.hwlie.MainActivity

class MainWebViewClient(val activity: MainActivity) : WebViewClient() {
    companion object {
        const val INITIAL_FLAGS = 0
    }

    override fun onPageFinished(view: WebView, url: String) {
        // Stops the refresh indicator whichever way the load was started.
        activity.swipeRefresh.isRefreshing = false

        val sharedPreferences =
            activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Stores the URL under activity.lastUrlKey in the sharedPrefs file; apply writes in the
        // background without blocking the page callback.
        editor.putString(activity.lastUrlKey, url)
        editor.apply()

        // Set the OnTouchListener after the page finishes loading
        activity.webView.setOnTouchListener(MainTouchListener(activity))
    }

    override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
        super.onPageStarted(view, url, bitmap)

        // This is a plain substring test, so "map" anywhere in the URL, a query included, triggers
        // the request. It uses the same code 100 as the geolocation prompt.
        if (url.contains("map")) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    100
                )
            }
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)
        // Failures of subresources such as images are ignored; only the page itself leads to a
        // dialog or a toast.
        if (!request.isForMainFrame) return

        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        // A null activeNetworkInfo means no network is active, which is treated as offline.
        if (networkInfo == null || !networkInfo.isConnected) {
            val dialogBuilder = AlertDialog.Builder(activity).apply {
                setTitle("لا يوجد اتصال بالإنترنت")
                setMessage("الرجاء التحقق من اتصال الإنترنت وحاول مرة أخرى")
                setPositiveButton("إعادة تحميل", RetryListener(activity, 3))
                setNegativeButton("إلغاء", null)
            }

            dialogBuilder.create().show()
        } else {
            Toast.makeText(
                activity,
                "خطأ في تحميل الصفحة",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest?
    ): Boolean {
        val uri = request?.url
        // A null request gives a null uri, and url becomes the string "null", which matches no
        // entry below.
        val url = uri.toString()
        val allowedSchemes = listOf("tel:", "mailto:", "com.hwlie", "external")
        val scheme = uri?.scheme
        val isWebUrl = scheme.equals("http", true) || scheme.equals("https", true)

        if (allowedSchemes.any { if (isWebUrl) url.contains(it) else url.startsWith(it) }) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
            // A target that no app can open is skipped silently but still reported as handled, so
            // the WebView does not navigate to it.
            return true
        }

        // All other URLs load normally in the WebView.
        return super.shouldOverrideUrlLoading(view, request)
    }
}
