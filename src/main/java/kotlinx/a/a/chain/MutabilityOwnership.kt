package kotlinx.a.a.chain

/**
 * Declares an internal class with no members, so instances differ only by identity.
 */
internal class MutabilityOwnership
