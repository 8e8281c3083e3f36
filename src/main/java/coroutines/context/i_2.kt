package coroutines.context

import x0.o_2

/** The empty context. */
class i_2 private constructor() : h_2 {
    companion object {
        @JvmField
        val a = i_2()
    }

    override fun fold(initial: Any?, operation: o_2): Any? = initial

    override fun get(key: g_2): f_2? = null

    override fun minusKey(key: g_2): h_2 = this
}
