package coroutines.context

import java.io.Serializable
import x0.o_2

class CombinedContext(val element: f_2, val left: h_2) : h_2, Serializable {
    /**
     * Returns the context elements count.
     */
    private fun elementCount(): Int {
        var cur = left
        // Starts at 2: this node's element plus the final non-combined left, counted as one.
        var size = 2

        while (cur is CombinedContext) {
            cur = cur.left
            size++
        }
        return size
    }

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The end of the chain is checked as a single element.
                return contains(next as f_2)
            }
        }
    }

    private fun contains(element: f_2) = get(element.key) == element

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is CombinedContext) return false
        // Order is ignored: counts match and every element of this is found by key in other.
        return other.elementCount() == this.elementCount() && other.containsAll(this)
    }

    /**
     * Accumulates entire context using given [initial] value and operation.
     */
    override fun fold(initial: Any?, operation: o_2): Any? =
            (operation as c_2).a(left.fold(initial, operation), element)

    override fun get(key: g_2): f_2? {
        var cur = this
        while (true) {
            // Searched from this node inward; the first match wins.
            cur.element.get(key)?.let { return it }
            val next = cur.left
            if (next !is CombinedContext) return next.get(key)
            cur = next
        }
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun minusKey(key: g_2): h_2 {
        // A match here drops only this element; left is returned unchanged.
        element.get(key)?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An unchanged left returns this, and if left became i_2.a the lone element is
            // returned unwrapped.
            newLeft === left -> this
            newLeft === i_2.a -> element
            else -> CombinedContext(element, newLeft)
        }
    }
    /**
     * Returns a string representation of this coroutine context.
     */
    override fun toString(): String =
        "[" + (fold("", c_2.b) as String) + "]"
}
