/*
 * Declares an empty public interface that implementers carry purely as a type.
 */
package kotlinx.coroutines

public interface NotCompleted
