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
    public boolean matches(Message2 msg)
    {
        return ((Message2) msg).getSubject() != null;
    }
}
