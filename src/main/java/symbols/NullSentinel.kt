/*
 * A unique marker that StateRef stores in place of null.
 */
package symbols

object NullSentinel {
    /** Stored in place of null. */
    @JvmField
    val NULL = Any()
}
