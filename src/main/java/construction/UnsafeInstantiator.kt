/*
 * Looks up sun.misc.Unsafe by reflection once, when the shared instance is made, then allocates
 * raw instances through the cached method handle.
 */
package construction

/** Makes instances without running any constructor, through sun.misc.Unsafe. */
class UnsafeInstantiator {

    companion object {
        @JvmField
        val INSTANCE = UnsafeInstantiator()
    }

    private val unsafeClass = Class.forName("sun.misc.Unsafe")

    private val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)

    private val allocateInstance = unsafeClass.getMethod("allocateInstance", Class::class.java)

    /** Throws for an interface or an abstract class. */
    fun newInstance(clazz: Class<*>): Any {
        // Fields keep their defaults (null, zero or false), since initializers never run.
        return allocateInstance.invoke(unsafe, clazz)
    }
}
