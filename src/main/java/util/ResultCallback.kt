/*
 * Errors are logged at error level under the tag ResultCallback as "code: message".
 */
package util

import android.util.Log

/** Takes the outcome of a call on a channel: a failure is logged, success needs nothing. */
class ResultCallback(@JvmField val kind: Int) {
    fun success() {}

    fun error(code: String, message: String) {
        Log.e("ResultCallback", "$code: $message")
    }
}
