/*
 * Declares an internal singleton object with no members or state.
 */
package kotlinx.a.a.chain

internal object EndOfChain
