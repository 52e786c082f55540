/*
 * One-argument function that passes a number through the manager's formatter and returns the
 * formatted text, or the input unchanged when the formatter returns null.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class DialNumberMapper extends Lambda implements Function1 {
    public final ForwardVoicemailNotificationManager manager;

    public DialNumberMapper(ForwardVoicemailNotificationManager forwardVoicemailNotificationManager) {
        super(1);
        this.manager = forwardVoicemailNotificationManager;
    }

    @Override
    public Object invoke(Object obj) {
        String number = (String) obj;
        String formatted = this.manager.formatter.format(number);
        return formatted != null ? formatted : number;
    }
}
