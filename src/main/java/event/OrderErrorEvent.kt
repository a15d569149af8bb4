package event

/** Posted when the server says the session is gone (code -2); msg is its retmsg. */
class OrderErrorEvent(val msg: String?)
