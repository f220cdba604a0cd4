/*
 * Converts messages to JSON bytes and back: encoding wraps the value in a one-element array,
 * decoding takes element 0, and a null message gives null either way.
 */
package billing

import app.shared.MultiTypeHandler

import java.nio.ByteBuffer

import org.json.JSONArray
import org.json.JSONObject

/**
 * Encodes messages as JSON text. The value goes inside a one-element array so that any value,
 * a bare string too, comes back as it was sent.
 */
class CallbackCodec {

    companion object {
        @JvmField
        val INSTANCE = CallbackCodec()
    }

    fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) {
            return null
        }
        // Example: "hi" is sent as the bytes of ["hi"].
        return ByteBuffer.wrap(JSONArray().put(toJson(message)).toString().toByteArray())
    }

    fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) {
            return null
        }
        // Takes exactly the remaining bytes, which moves the buffer's position to its limit.
        val bytes = ByteArray(message.remaining())
        message.get(bytes)
        return MultiTypeHandler.jsonArrayToList(JSONArray(String(bytes)))[0]
    }

    // A PurchasesResultMessage goes as the list [billingResult, purchases].
    private fun toJson(value: Any?): Any? {
        // Lists convert element by element, so messages nested inside lists are handled too.
        return when (value) {
            is PurchasesResultMessage -> JSONArray(listOf(value.billingResult, value.purchases))
            is List<*> -> JSONArray(value.map { toJson(it) })
            else -> JSONObject.wrap(value)
        }
    }
}
