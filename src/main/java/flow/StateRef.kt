/*
 * A lock-free cell: a shared updater, bound to the field named "value", swaps that field
 * atomically.
 */
package flow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

import symbols.NullSentinel

/** An atomic slot. Null is stored as NullSentinel.NULL. */
class StateRef(initial: Any?) {

    companion object {
        @JvmField
        val VALUE_UPDATER: AtomicReferenceFieldUpdater<StateRef, Any> =
            AtomicReferenceFieldUpdater.newUpdater(StateRef::class.java, Any::class.java, "value")
    }

    @Volatile
    @JvmField
    var value: Any = initial ?: NullSentinel.NULL

    /**
     * Only update is boxed; expect is compared by identity, so a stored null matches only
     * NullSentinel.NULL.
     */
    fun compareAndSet(expect: Any?, update: Any?): Boolean {
        return VALUE_UPDATER.compareAndSet(this, expect, update ?: NullSentinel.NULL)
    }
}
