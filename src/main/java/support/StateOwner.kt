/*
 * Ties one key to one observer; the key is passed along with each change.
 */
package support

/** Owns a flag under its key; the observer is told when it changes. */
class StateOwner(@JvmField val key: String, @JvmField val observer: Observer) {
    interface Observer {
        fun onFlagChanged(key: String, value: Boolean)
    }
}
