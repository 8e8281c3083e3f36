/*
 * Reloads the activity's WebView on a dialog click, whichever button was pressed.
 */
package app.web

import android.content.DialogInterface
import com.hwlie.MainActivity

class RetryListener(val activity: MainActivity, val id: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.webView.reload()
    }
}
