/*
 * Enables pull-to-refresh only while the WebView sits at its top, and returns false so the WebView
 * still handles the touch.
 */
package app.web

import android.view.MotionEvent
import android.view.View
import com.hwlie.MainActivity

/** Pull-to-refresh works only at the page's top; the WebView still gets the touch. */
class MainTouchListener(val activity: MainActivity) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        activity.swipeRefresh.isEnabled = activity.webView.scrollY == 0
        return false
    }
}
