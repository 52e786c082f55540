package max

import java.io.Reader
import java.io.Writer
import org.jivesoftware.smack.Connection
import org.jivesoftware.smack.PacketListener
import org.jivesoftware.smack.debugger.SmackDebugger
import org.jivesoftware.smack.util.ObservableReader
import org.jivesoftware.smack.util.ObservableWriter
import org.jivesoftware.smack.util.ReaderListener
import org.jivesoftware.smack.util.WriterListener

/**
 * Smack debugger that writes the XMPP traffic of a connection to the app log (TaggedLogger).
 * Smack creates it by class name once install() has run (see Connection.initDebugger).
 */
class XmppLogger(val connection: Connection, writer: Writer, reader: Reader) : SmackDebugger {
    private var observedReader = ObservableReader(reader)
    private var observedWriter = ObservableWriter(writer)
    private val readerListener = ReaderListener { str -> LOG.debug("RECV: $str") }
    private val writerListener = WriterListener { str -> LOG.debug("SENT: $str") }

    init {
        observedReader.addReaderListener(readerListener)
        observedWriter.addWriterListener(writerListener)
    }

    override fun userHasLogged(user: String) {
        LOG.info("User logged: $user")
    }

    override fun getReader(): Reader = observedReader

    override fun getWriter(): Writer = observedWriter

    override fun newConnectionReader(newReader: Reader): Reader {
        observedReader.removeReaderListener(readerListener)
        observedReader = ObservableReader(newReader)
        observedReader.addReaderListener(readerListener)
        return observedReader
    }

    override fun newConnectionWriter(newWriter: Writer): Writer {
        observedWriter.removeWriterListener(writerListener)
        observedWriter = ObservableWriter(newWriter)
        observedWriter.addWriterListener(writerListener)
        return observedWriter
    }

    // Smack registers this for every inbound packet and does not accept null.
    override fun getReaderListener(): PacketListener = PacketListener { packet -> LOG.debug("Processed packet ${packet.packetID}") }

    override fun getWriterListener(): PacketListener? = null

    companion object {
        val LOG = TaggedLogger(XmppLogger::class.java)

        /** Makes every new Smack connection log its traffic through this class. */
        @JvmStatic
        fun install() {
            System.setProperty("smack.debuggerClass", XmppLogger::class.java.name)
            Connection.DEBUG_ENABLED = true
        }
    }
}
