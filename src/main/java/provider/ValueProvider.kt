/*
 * Supplies a value on each get call; the result may be null.
 */
package provider

interface ValueProvider {
    fun get(): Any?
}
