/*
 * Receives values one at a time; emit may suspend the sender.
 */
package flow

interface ValueCollector {
    suspend fun emit(value: Any?)
}
