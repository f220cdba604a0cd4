/*
 * Holds what a stream was started with: start writes the headers and the path, overwriting earlier
 * ones, and null headers are kept as null.
 */
package transport

import core.RequestHeaders

class StreamState {

    companion object {
        /** Starts the stream, recording the headers and the path it was started with. */
        @JvmStatic
        fun start(state: StreamState, headers: RequestHeaders?, path: String) {
            state.headers = headers
            state.path = path
        }
    }

    @JvmField
    val lock = Any()

    @JvmField
    var headers: RequestHeaders? = null

    @JvmField
    var path: String? = null
}
