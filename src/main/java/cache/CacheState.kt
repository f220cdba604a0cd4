/*
 * Cache states: Uninitialized is a single shared instance at version -1, below any real version;
 * the others take their version at construction.
 */
package cache

/** A cached state; a newer value has a higher version. */
abstract class CacheState(@JvmField val version: Int)

class Uninitialized private constructor() : CacheState(-1) {
    companion object {
        @JvmField
        val INSTANCE = Uninitialized()
    }
}

class CachedData(@JvmField val value: Any?, version: Int) : CacheState(version)

class ReadFailure(version: Int) : CacheState(version)

class FinalState(version: Int) : CacheState(version)

class UnexpectedState(version: Int) : CacheState(version)
