/*
 * Singleton over the JDK encoder; for example, the bytes of "hi" encode as aGk=.
 */
package encoding

import java.util.Base64

/** Standard Base64 with padding. */
class Base64Encoder private constructor() {

    companion object {
        @JvmField
        val BASE64 = Base64Encoder()
    }

    fun encode(bytes: ByteArray): String {
        return Base64.getEncoder().encodeToString(bytes)
    }
}
