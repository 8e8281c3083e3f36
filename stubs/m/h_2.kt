// Stand-in for the support library's permission helper: hands on to androidx.core.
package m

import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object h_2 {
    fun a(context: Context, permission: String): Int =
        ContextCompat.checkSelfPermission(context, permission)

    fun b(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}
