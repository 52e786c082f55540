/*
 * A Writer that forwards every write to the wrapped writer l and, for the array and string forms,
 * also reports the written text to the registered wc4 listeners as sent data. Listeners live in m,
 * guarded by synchronizing on m; a skips null and duplicates, g removes one. f copies the list
 * under the lock and calls the listeners outside it, so a listener that adds or removes listeners
 * does not change the current round.
 */
package max;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.debugger.XmppLogger;

public class qc4 extends Writer {
    public Writer l = null;
    public List m = new ArrayList<>();

    public qc4(Writer writer) {
        this.l = writer;
    }

    public void a(wc4 listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.m) {
            if (!this.m.contains(listener)) {
                this.m.add(listener);
            }
        }
    }

    @Override
    public void close() throws IOException {
        this.l.close();
    }

    public final void f(String str) {
        int len;
        wc4[] listeners;
        synchronized (this.m) {
            len = this.m.size();
            listeners = new wc4[len];
            this.m.toArray(listeners);
        }
        for (int i = 0; i < len; i++) {
            ((XmppLogger.b) listeners[i]).a(XmppLogger.b.a.SENT, str);
        }
    }

    @Override
    public void flush() throws IOException {
        this.l.flush();
    }

    public void g(wc4 listener) {
        synchronized (this.m) {
            this.m.remove(listener);
        }
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        this.l.write(cbuf, off, len);
        f(new String(cbuf, off, len));
    }

    @Override
    public void write(int c) throws IOException {
        this.l.write(c);
    }

    @Override
    public void write(char[] cbuf) throws IOException {
        this.l.write(cbuf);
        f(new String(cbuf));
    }

    @Override
    public void write(String str) throws IOException {
        this.l.write(str);
        f(str);
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        this.l.write(str, off, len);
        // The end index is off + len, so off 2 and len 3 on abcdefg report cde, the same text that
        // was written.
        f(str.substring(off, len + off));
    }
}
