/*
 * Hosts a single WebView inside a SwipeRefreshLayout and handles the Android callbacks that its
 * clients depend on. onCreate wires up the WebView and its clients, then opens the last saved URL
 * or the home page. The two result methods answer a callback stored in the public fields, then
 * clear the field so that callback is answered only once.
 */
package com.hwlie

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.web.MainChromeClient
import app.web.MainWebViewClient

class MainActivity : Activity() {
    val homeUrl = "http://localhost:8080/"
    val lastUrlKey = "lastUrl"
    val fileChooserRequestCode = 1
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var webView: WebView
    var geolocationCallback: GeolocationPermissions.Callback? = null
    var geolocationOrigin: String? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.setGeolocationEnabled(true)
        webView.webViewClient = MainWebViewClient(this)
        webView.webChromeClient = MainChromeClient(this)
        swipeRefresh = SwipeRefreshLayout(this)
        swipeRefresh.addView(webView)
        swipeRefresh.setOnRefreshListener { webView.reload() }
        setContentView(swipeRefresh)
        // Falls back to homeUrl when nothing has been saved under lastUrlKey yet, as on a first
        // launch.
        webView.loadUrl(getSharedPreferences("sharedPrefs", MODE_PRIVATE).getString(lastUrlKey, homeUrl)!!)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            // An empty grantResults, as when the request is interrupted, gives null and so counts
            // as denied; retain is always false, so WebView does not remember the answer.
            val granted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
            geolocationCallback?.invoke(geolocationOrigin, granted, false)
            geolocationCallback = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fileChooserRequestCode) {
            // A cancelled pick, or a result without a data Intent or Uri, passes null to the page
            // rather than an empty array.
            filePathCallback?.onReceiveValue(data?.data?.let { arrayOf(it) })
            filePathCallback = null
        }
    }
}
