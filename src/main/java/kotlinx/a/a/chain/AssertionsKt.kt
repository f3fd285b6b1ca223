// _Assertions is internal to the standard library, so its visibility check is suppressed here
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.a.a.chain

/**
 * Throws only when JVM assertions are enabled; the argument is still evaluated.
 */
internal inline fun assert(condition: Boolean) { if (_Assertions.ENABLED && !condition) throw AssertionError("Assertion failed") }
