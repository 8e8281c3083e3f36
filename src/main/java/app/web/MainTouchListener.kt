package app.web

import android.view.MotionEvent
import android.view.View
import com.hwlie.MainActivity

/** Lets pull-to-refresh work only while the page is at its top; the WebView still gets the touch. */
class MainTouchListener(val activity: MainActivity) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        activity.swipeRefresh.isEnabled = activity.webView.scrollY == 0
        return false
    }
}
