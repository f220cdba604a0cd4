/*
 * Matches ValueFlow's shape; collect is a suspend call that takes the receiving collector.
 */
package plugin

import flow.ValueCollector

/** A source of values, handed in by the caller. */
interface EventSource {
    suspend fun collect(collector: ValueCollector)
}
