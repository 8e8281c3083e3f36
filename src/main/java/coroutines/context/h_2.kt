package coroutines.context

import x0.o_2

/** A context: elements found by their keys. */
interface h_2 {
    fun fold(initial: Any?, operation: o_2): Any?
    fun get(key: g_2): f_2?
    fun minusKey(key: g_2): h_2
}
