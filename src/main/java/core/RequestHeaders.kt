package core

/** The headers that a stream is started with. */
class RequestHeaders
