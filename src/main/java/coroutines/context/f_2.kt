package coroutines.context

import x0.o_2

/** A context element, itself a context that holds only this element. */
interface f_2 : h_2 {
    val key: g_2

    override fun fold(initial: Any?, operation: o_2): Any? = (operation as c_2).a(initial, this)

    override fun get(key: g_2): f_2? = if (this.key == key) this else null

    override fun minusKey(key: g_2): h_2 = if (this.key == key) i_2.a else this
}
