/*
 * A client stream bound to one method, with a GET flag and its own start state.
 */
package transport

class ClientStream(@JvmField val method: Method) {
    /** The method that the stream calls, e.g. "svc/Method". */
    class Method(@JvmField val fullName: String)

    @JvmField
    var useGet = false

    @JvmField
    val streamState = StreamState()
}
