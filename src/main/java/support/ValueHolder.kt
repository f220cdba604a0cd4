/*
 * A marker interface: it declares no members and only tags types.
 */
package support

interface ValueHolder
