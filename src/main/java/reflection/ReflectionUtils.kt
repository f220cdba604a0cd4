/*
 * Formats constructors for messages; a no-argument constructor of app.shared.Failing prints as
 * app.shared.Failing().
 */
package reflection

import java.lang.reflect.Constructor

object ReflectionUtils {
    /** The class name with the parameter types, e.g. a.b.Thing(String, int). */
    @JvmStatic
    fun constructorToString(ctor: Constructor<*>): String {
        return ctor.declaringClass.name + ctor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
    }
}
