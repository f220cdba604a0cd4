package util

/** Tracing is off in this program: a no-op tracer. */
object TaskTracer {
    @JvmField
    val impl = Any()

    @JvmStatic
    fun startTask() {}
}
