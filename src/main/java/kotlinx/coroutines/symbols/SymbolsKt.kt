/*
 * Defines three internal Symbol constants, exposed as static Java fields through JvmField.
 */
package kotlinx.coroutines.symbols

import kotlinx.coroutines.internal.Symbol

@JvmField
internal val NULL = Symbol("NULL")

@JvmField
internal val UNINITIALIZED = Symbol("UNINITIALIZED")

@JvmField
internal val DONE = Symbol("DONE")
