package coroutines.context

/** The key of a context element. */
interface g_2
