/*
 * Callback-style transport: the answer arrives through reply rather than as a return value.
 */
package plugin

import java.nio.ByteBuffer

/** Handed in by the host on the other side of the channels; reply takes the encoded answer. */
interface Messenger {
    fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit)
}
