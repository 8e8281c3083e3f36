// Stand-in for the support library's alert dialog parameters: what h_2 builds from.
package d

import android.content.DialogInterface

class d_2 {
    var title: CharSequence? = null
    var f: CharSequence? = null
    var g: CharSequence? = null
    var h: DialogInterface.OnClickListener? = null
    var i: CharSequence? = null
    var j: DialogInterface.OnClickListener? = null
}
