/*
 * Maps a channel answer onto success or error for a ResultCallback, going by the shape of the
 * list.
 */
package callbacks

import util.ResultCallback

/** Turns the decoded answer on a channel into an outcome for the callback. */
class ReplyHandler(@JvmField val kind: Int, private val callback: ResultCallback, private val channelName: String) {

    /** An empty list is success, [code, message, details] an error; anything else failed. */
    fun reply(answer: Any?) {
        if (answer is List<*> && answer.isEmpty()) {
            callback.success()
        } else if (answer is List<*> && answer.size == 3) {
            // Elements print through string templates, so a null shows as "null"; a third element
            // is ignored.
            callback.error("${answer[0]}", "${answer[1]}")
        } else {
            callback.error("channel-error", "Unable to establish connection on channel: '$channelName'.")
        }
    }
}
