/*
 * Callback interface receiving status updates in three forms, one of them per mailbox.
 */
package max;

public interface StatusListener {
    void onStatus(String str, int i);

    void onMailboxStatus(Mailbox mailbox, String str);

    void onStatusCode(int i);
}
