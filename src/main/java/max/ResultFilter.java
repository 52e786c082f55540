package max;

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
        return ((ChatMessage) msg).getSubject() != null;
    }
}
