// Stand-in for the support library's alert dialog builder: hands on to android.app.AlertDialog.
package d

import android.app.AlertDialog
import android.content.Context

class h_2(val context: Context) {
    val b = d_2()

    fun b(title: CharSequence) {
        b.title = title
    }

    fun a(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(b.title)
        .setMessage(b.f)
        .setPositiveButton(b.g, b.h)
        .setNegativeButton(b.i, b.j)
        .create()
}
