/*
 * Tests CombinedContext, built here by nesting, so CombinedContext(c, CombinedContext(b, a)) holds
 * A, B and C. Each Element creates its own anonymous key, so every element has a distinct key and
 * no element can replace another.
 */
package coroutines.context

import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.CoroutineContext

class CombinedContextTest {
    private class Element(val name: String) : CoroutineContext.Element {
        override val key = object : CoroutineContext.Key<Element> {}
        override fun toString() = name
    }

    private val a = Element("A")
    private val b = Element("B")
    private val c = Element("C")
    private val abc = CombinedContext(c, CombinedContext(b, a))

    @Test
    fun getFindsEachElementByItsKey() {
        for (element in listOf(a, b, c)) assertSame(element, abc.get(element.key))
        assertNull(CombinedContext(b, a).get(c.key))
    }

    @Test
    fun minusKeyDropsOneElement() {
        assertEquals(CombinedContext(c, a), abc.minusKey(b.key))
        // Removing one element from a two-element context yields the remaining element itself, not
        // a wrapper.
        assertSame(a, CombinedContext(b, a).minusKey(b.key))
        assertSame(b, CombinedContext(b, a).minusKey(a.key))
        // An absent key leaves the same instance.
        assertSame(abc, abc.minusKey(object : CoroutineContext.Key<Element> {}))
    }

    @Test
    fun equalsIgnoresOrderAndHashCodeAgrees() {
        val cba = CombinedContext(a, CombinedContext(b, c))
        assertEquals(abc, cba)
        assertEquals(abc.hashCode(), cba.hashCode())
        // Equal sets of elements compare equal whatever the nesting; a missing element breaks
        // equality.
        assertNotEquals(abc, CombinedContext(c, a))
    }

    @Test
    fun toStringListsTheElementsInFoldOrder() {
        assertEquals("[A, B, C]", abc.toString())
    }
}
