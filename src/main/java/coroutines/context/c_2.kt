package coroutines.context

import x0.o_2

/** A fold operation over context elements. */
fun interface c_2 : o_2 {
    fun a(acc: Any?, element: f_2): Any?

    companion object {
        /** Joins the elements' text with ", ". */
        @JvmField
        val b = c_2 { acc, element ->
            if ((acc as String).isEmpty()) element.toString() else "$acc, $element"
        }
    }
}
