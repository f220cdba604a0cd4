/*
 * Pushes its values into the collector it is given; collect may suspend.
 */
package flow

interface ValueFlow {
    suspend fun collect(collector: ValueCollector)
}
