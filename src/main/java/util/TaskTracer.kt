/*
 * Both calls return at once and keep no state, so they can be paired freely.
 */
package util

/** Tracing is off in this program: a no-op tracer. */
object TaskTracer {
    @JvmStatic
    fun startTask() {}

    @JvmStatic
    fun stopTask() {}
}
