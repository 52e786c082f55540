package max;

/**
 * Receives the actions a user takes on a participant row: view its contact, or add it as an invitee.
 */
public interface ParticipantActionListener {

    void onViewContactPressed(ImRecipient participant);

    void onAddContactPressed(String addressOrNumber);
}
