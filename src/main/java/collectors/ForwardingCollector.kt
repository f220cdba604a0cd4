/*
 * Each emit suspends until the wrapped collector's emit finishes, so back-pressure and order pass
 * straight through.
 */
package collectors

import flow.ValueCollector

/** Passes each value on to the collector, in order. Kind 0 and 1 both forward. */
class ForwardingCollector(private val collector: ValueCollector, @JvmField val kind: Int) : ValueCollector {
    override suspend fun emit(value: Any?) {
        collector.emit(value)
    }
}
