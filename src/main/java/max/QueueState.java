/*
 * Mutable holder for a state code, starting at StateCodes.INITIAL, and an initially empty list of
 * stanzas.
 */
package max;

import java.util.LinkedList;

public class QueueState
{
    public int state;
    public LinkedList<XmppStanza> queue;
    
    public QueueState() {
        this.state = StateCodes.INITIAL;
        this.queue = new LinkedList<XmppStanza>();
    }
}
