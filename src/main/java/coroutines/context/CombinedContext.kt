/*
 * Implements a coroutine context as a left-leaning chain. Each node holds one element plus the
 * context to its left, and the innermost left is a single Element. Lookups and key removal walk
 * from the newest element leftward, and fold visits the elements oldest first. Equality compares
 * element counts and then membership, so chains holding the same elements in a different order are
 * equal.
 */
package coroutines.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(val element: Element, val left: CoroutineContext) : CoroutineContext, Serializable {
    /**
     * Returns the context elements count.
     */
    private fun elementCount(): Int {
        var cur = left
        // Starts at 2 because this node's element and the final non-combined left each count once;
        // each further node adds one. For example, CombinedContext(c, CombinedContext(b, a)) loops
        // once, giving 3.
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
            // Checks each element of the other chain against this one, ending with the leftmost,
            // which is cast to Element.
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return contains(next as Element)
            }
        }
    }

    /**
     * Membership requires the element stored under the key to be equal, not just the key to be
     * present.
     */
    private fun contains(element: Element) = get(element.key) == element

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is CombinedContext) return false
        // Counts are compared first, so a chain with extra elements is never reported equal.
        return other.elementCount() == this.elementCount() && other.containsAll(this)
    }

    /**
     * Accumulates entire context using given [initial] value and operation.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(left.fold(initial, operation), element)

    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            // The newest element is checked first; the loop ends at the leftmost context, which
            // answers the lookup by itself.
            cur.element.get(key)?.let { return it }
            val next = cur.left
            if (next !is CombinedContext) return next.get(key)
            cur = next
        }
    }

    /**
     * The result is the sum of all element hashes, so it ignores order, as equals does.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun minusKey(key: Key<*>): CoroutineContext {
        // If this node's element has the key, removing it leaves exactly left.
        element.get(key)?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An unchanged left returns this, and if left became empty the lone element is
            // returned unwrapped.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }
    /**
     * Returns a string representation of this coroutine context.
     */
    override fun toString(): String =
        "[" + fold("") { acc, element -> if (acc.isEmpty()) element.toString() else "$acc, $element" } + "]"
}
