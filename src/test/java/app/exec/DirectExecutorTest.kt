/*
 * Checks that DirectExecutor runs a task inline on the calling thread and lets the task's
 * exception reach the caller.
 */
package app.exec

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class DirectExecutorTest {
    @Test
    fun runsTheTaskOnTheCallersThreadBeforeReturning() {
        var ranOn: Thread? = null
        DirectExecutor.INSTANCE.execute { ranOn = Thread.currentThread() }
        // ranOn is already set when execute returns, so nothing was deferred.
        assertSame(Thread.currentThread(), ranOn)

        val thrown = assertThrows(IllegalStateException::class.java) {
            DirectExecutor.INSTANCE.execute { throw IllegalStateException("task") }
        }
        assertEquals("task", thrown.message)
    }
}
