/*
 * Plain JVM tests of MultiTypeHandler: the shared instance, group counting, JSON conversion, dial
 * characters, a versioned cache slot, object building, value forwarding, flags, stream handoff and
 * start, and header printing.
 */
package app.shared

import cache.CachedData
import cache.FinalState
import cache.ReadFailure
import cache.UnexpectedState
import cache.Uninitialized
import core.RequestHeaders
import flow.StateRef
import flow.ValueCollector
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import plugin.EventSource
import support.HeaderBuilder
import support.StateOwner
import transport.ClientStream
import java.io.ByteArrayInputStream

/**
 * Its field initializer sets name to "set", so a null name shows that no constructor ran.
 */
class Built {
    @JvmField
    val name: String? = "set"
}

class Failing {
    init {
        throw IllegalStateException("boom")
    }
}

class MultiTypeHandlerTest {
    @Test
    fun getInstanceGivesTheSameHandler() {
        assertSame(MultiTypeHandler.getInstance(), MultiTypeHandler.getInstance())
    }

    @Test
    fun countGroupsRoundsDown() {
        // Whole groups only: 5 items in twos make 2, with one left over and not counted.
        assertEquals(2, MultiTypeHandler.countGroups(5, 2))
        assertEquals(0, MultiTypeHandler.countGroups(0, 2))
        assertEquals(2, MultiTypeHandler.countGroups(6, 3))
    }

    @Test
    fun jsonBecomesMapsAndListsAllTheWayDown() {
        // The conversion reaches every depth: objects inside arrays inside objects all become
        // plain maps and lists.
        val map = MultiTypeHandler.jsonObjectToMap(JSONObject("""{"a":{"b":[1,{"c":[2]}]}}"""))
        assertEquals(mapOf("a" to mapOf("b" to listOf(1, mapOf("c" to listOf(2))))), map)
    }

    @Test
    fun dialCharsAreDigitsHashAndStar() {
        // Takes character codes; digits, '#' and '*' pass, and a letter fails.
        assertTrue("0259#*".all { MultiTypeHandler.isDialChar(it.code) })
        assertFalse(MultiTypeHandler.isDialChar('a'.code))
    }

    @Test
    fun updateStateReplacesOnlyByTheRules() {
        val handler = MultiTypeHandler(11)
        assertSame(Uninitialized.INSTANCE, handler.getState())
        val v1 = CachedData("a", 1)
        handler.updateState(v1)
        // Equal version 1 and lower version 0 both leave v1 in place.
        handler.updateState(CachedData("b", 1))
        handler.updateState(CachedData("c", 0))
        assertSame(v1, handler.getState())
        val v2 = CachedData("d", 2)
        handler.updateState(v2)
        assertSame(v2, handler.getState())

        // From a read failure at version 5, a final state at version 0 still wins, and after it
        // even version 9 is refused.
        val failed = MultiTypeHandler(StateRef(ReadFailure(5)), 11)
        val final = FinalState(0)
        failed.updateState(final)
        failed.updateState(CachedData("e", 9))
        assertSame(final, failed.getState())

        assertThrows(IllegalStateException::class.java) {
            MultiTypeHandler(StateRef(UnexpectedState(0)), 11).updateState(v1)
        }
    }

    @Test
    fun constructBuildsWithAndWithoutTheConstructor() {
        // Given a class, construct allocates without running a constructor, so name stays null.
        assertNull((MultiTypeHandler(Built::class.java, 20).construct() as Built).name)
        // Given a constructor, each construct call runs it, so name is set and the objects differ.
        val byConstructor = MultiTypeHandler(Built::class.java.getDeclaredConstructor(), 0)
        val built = byConstructor.construct() as Built
        assertEquals("set", built.name)
        assertNotSame(built, byConstructor.construct())
    }

    @Test
    fun constructReportsFailures() {
        // The thrown RuntimeException names the constructor in class(params) form and keeps the
        // constructor's exception as its cause.
        val thrown = assertThrows(RuntimeException::class.java) {
            MultiTypeHandler(Failing::class.java.getDeclaredConstructor(), 0).construct()
        }
        assertEquals("Failed to invoke constructor 'app.shared.Failing()' with no args", thrown.message)
        assertEquals("boom", thrown.cause!!.message)

        val unbuildable = assertThrows(RuntimeException::class.java) {
            // An interface cannot be allocated, so building from Runnable fails with a message
            // naming it.
            MultiTypeHandler(Runnable::class.java, 20).construct()
        }
        assertTrue(unbuildable.message!!.startsWith("Unable to create instance of interface java.lang.Runnable."))
    }

    @Test
    fun collectDeliversEachValueInOrder() {
        val source = object : EventSource {
            override suspend fun collect(collector: ValueCollector) {
                listOf(1, 2, 3).forEach { collector.emit(it) }
            }
        }
        val received = ArrayList<Any?>()
        runBlocking {
            // The outer handler collects from an inner one built on the source; order survives
            // both layers.
            MultiTypeHandler(MultiTypeHandler(source, 0), 6).collect(object : ValueCollector {
                override suspend fun emit(value: Any?) {
                    received.add(value)
                }
            })
        }
        assertEquals(listOf(1, 2, 3), received)
    }

    @Test
    fun applyFlagTellsTheObserver() {
        val told = ArrayList<Pair<String, Boolean>>()
        val observer = object : StateOwner.Observer {
            override fun onFlagChanged(key: String, value: Boolean) {
                told.add(key to value)
            }
        }
        // Each applyFlag reaches the observer once, with the owner's key and the given value.
        val handler = MultiTypeHandler(StateOwner("k", observer), 0)
        handler.applyFlag(true)
        handler.applyFlag(false)
        assertEquals(listOf("k" to true, "k" to false), told)
    }

    @Test
    fun takeStreamHandsTheStreamOutOnce() {
        val stream = ByteArrayInputStream(ByteArray(0))
        // The first take returns the stream and clears it, so the second gives null.
        val handler = MultiTypeHandler(stream, 0)
        assertSame(stream, handler.takeStream())
        assertNull(handler.takeStream())
    }

    @Test
    fun sendRequestStartsTheStream() {
        val stream = ClientStream(ClientStream.Method("svc/Method"))
        val headers = RequestHeaders()
        // With headers and a body, the path gains the body in Base64 as its query ("hi" gives
        // aGk=) and useGet is set.
        MultiTypeHandler(stream, 0).sendRequest(headers, "hi".toByteArray())
        assertEquals("/svc/Method?aGk=", stream.streamState.path)
        assertSame(headers, stream.streamState.headers)
        assertTrue(stream.useGet)

        val plain = ClientStream(ClientStream.Method("svc/Method"))
        // With null headers and body, the path has no query and useGet stays false.
        MultiTypeHandler(plain, 0).sendRequest(null, null)
        assertEquals("/svc/Method", plain.streamState.path)
        assertFalse(plain.useGet)
    }

    @Test
    fun headersPrintAPairALine() {
        val builder = HeaderBuilder()
        builder.namesAndValues.addAll(listOf("a", "1", "b", "2", "c"))
        // Each full pair prints as "name: value" and a newline; the unpaired trailing "c" is left
        // out.
        assertEquals("a: 1\nb: 2\n", MultiTypeHandler(builder).toString())
    }
}
