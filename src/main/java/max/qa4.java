/*
 * Callback interface receiving an XMPP Presence and three collections of strings.
 */
package max;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

public interface qa4 {
    void a(Presence value);

    void c(Collection<String> items);

    void d(Collection<String> items);

    void f(Collection<String> items);
}
