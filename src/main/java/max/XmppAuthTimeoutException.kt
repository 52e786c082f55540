package max

import org.jivesoftware.smack.XMPPException

/** An XMPP login that got no answer in time; ImSessionManager reports it as a server problem. */
class XmppAuthTimeoutException(message: String?) : XMPPException(message)
