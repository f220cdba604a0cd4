/*
 * Keeps headers flat in one list, with names at even indexes.
 */
package support

class HeaderBuilder {
    /** Name, value, name, value… */
    @JvmField
    val namesAndValues = ArrayList<String>()
}
