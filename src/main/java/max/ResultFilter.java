/*
 * Message filter that accepts only stanzas carrying a subject; it holds a multi-user chat given at
 * construction.
 */
package max;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class ResultFilter implements MessageFilter
{
    public final MultiUserChat mIq;


    public ResultFilter(MultiUserChat iq)
    {
        mIq = iq;
    }


    @Override
    public boolean matches(XmppStanza msg)
    {
        return ((XmppStanza) msg).getSubject() != null;
    }
}
