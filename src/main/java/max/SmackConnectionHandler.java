/*
 * Supplies the reader, writer and packet listeners for a Smack connection, wraps new connection
 * streams, and is told when a user logs in.
 */
package max;

import java.io.Reader;
import java.io.Writer;

import org.jivesoftware.smack.PacketListener;

public interface SmackConnectionHandler {
    PacketListener getReaderListener();

    Reader getReader();

    PacketListener getWriterListener();

    Writer getWriter();

    Reader newConnectionReader(Reader reader);

    Writer newConnectionWriter(Writer writer);

    void userHasLogged(String str);
}
