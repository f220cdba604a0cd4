package construction

/** Makes instances without running any constructor, through sun.misc.Unsafe. */
class UnsafeInstantiator {

    companion object {
        @JvmField
        val INSTANCE = UnsafeInstantiator()
    }

    private val unsafeClass = Class.forName("sun.misc.Unsafe")

    private val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)

    /** Throws for an interface or an abstract class. */
    fun newInstance(clazz: Class<*>): Any {
        return unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, clazz)
    }
}
