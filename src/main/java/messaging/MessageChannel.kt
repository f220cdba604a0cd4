/*
 * Each send encodes the message, hands it to the messenger under the channel name, and routes the
 * decoded answer to the reply handler when the messenger calls back.
 */
package messaging

import billing.CallbackCodec
import callbacks.ReplyHandler
import plugin.Messenger

/** Sends messages under a channel name, encoded with the codec, and decodes the answers. */
class MessageChannel(
    private val messenger: Messenger,
    private val name: String,
    private val codec: CallbackCodec,
    private val taskQueue: Any?
) {
    fun send(message: Any?, replyHandler: ReplyHandler) {
        messenger.send(name, codec.encodeMessage(message)) { replyHandler.reply(codec.decodeMessage(it)) }
    }
}
