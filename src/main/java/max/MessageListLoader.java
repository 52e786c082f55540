/*
 * Loads run on a background thread through loadInBackground. It takes the bound service and the
 * host's current cursor, then builds one sender and body pair per row, in cursor order.
 * deliverResult then receives that cursor, keeps it in result and closes the one it replaces.
 * Start forces a new load, stop cancels one in flight, and reset closes whatever cursor is still
 * held. The loader therefore owns each cursor it produces until that cursor is replaced or reset.
 */
package max;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a voicemail list's rows: the folder cursor the host picks (getCursorFromAdapter), with
 * each row's sender and cached message body attached as an AugmentedCursor, which is the form
 * MessageCursorAdapter reads.
 */
public final class MessageListLoader extends AsyncTaskLoader<Cursor> {
    public static final TaggedLogger LOG = new TaggedLogger(MessageListLoader.class);

    public final VoicemailListFragment host;
    public final MessageListQueries.MessageListMessageListFragmentHolder queries;
    private final ContactFormatter contactFormatter;
    /**
     * The last cursor handed out; it is replaced in deliverResult and closed in onReset.
     */
    private Cursor result;

    public MessageListLoader(Context context, VoicemailListFragment host,
            MessageListQueries.MessageListMessageListFragmentHolder queries) {
        super(context);
        this.host = host;
        this.queries = queries;
        this.contactFormatter = new ContactFormatter(context);
    }

    @Override
    public Cursor loadInBackground() {
        // Without a bound service there is nothing to query.
        MessageList messageList = host.voicemailService;
        if (messageList == null) {
            return null;
        }
        Cursor cursor = host.getCursorFromAdapter();
        if (cursor == null) {
            return null;
        }
        ContactValuesReader.read(cursor);
        // getColumnIndex gives -1 for a column the cursor lacks, so each read below is guarded and
        // yields null instead.
        int nameColumn = cursor.getColumnIndex("cp_contact_name");
        int numberColumn = cursor.getColumnIndex("dial_number");
        int typeColumn = cursor.getColumnIndex("called_number_type");
        // Entry i belongs to row i, because the rows are walked in order from before the first
        // one.
        List<Pair<SenderDetails, Downloader>> values = new ArrayList<>(cursor.getCount());
        // Rewinds before walking, since the host's cursor may already be positioned on a row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String number = numberColumn >= 0 ? cursor.getString(numberColumn) : null;
            String fallbackName = nameColumn >= 0 ? cursor.getString(nameColumn) : null;
            String name = contactFormatter.readContact(cursor, true, fallbackName).displayName;
            // A null display name becomes an empty string. The fourth argument is true when the
            // number is null or empty, for example a dial_number of "".
            SenderDetails sender = new SenderDetails(name != null ? name : "", number,
                    typeColumn >= 0 ? cursor.getString(typeColumn) : null,
                    number == null || number.length() == 0, null, null, false);
            values.add(new Pair<SenderDetails, Downloader>(sender, loadBody(messageList, cursor)));
        }
        // Rewinds again so the reader of the AugmentedCursor starts before the first row.
        cursor.moveToPosition(-1);
        return new AugmentedCursor<>(cursor, values);
    }

    /** The cached body of a voice or video message (types 0 and 4), null for others or on failure. */
    private static Downloader loadBody(MessageList messageList, Cursor cursor) {
        int type = cursor.getInt(ContactValuesReader.CONTENT_TYPE);
        if (type != 0 && type != 4) {
            return null;
        }
        long messageId = cursor.getLong(ContactValuesReader.MESSAGE_ID);
        try {
            return messageList.getVideoBody(messageId);
        } catch (RuntimeException e) {
            LOG.warn("No body for message " + messageId);
            return null;
        }
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // After a reset no one will take this cursor, so it is closed here.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor old = result;
        result = cursor;
        // While stopped, the cursor is still kept in result but is not passed on.
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is delivered. It is left open when it is
        // the same object or already closed.
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // Loads again on every start, so the list follows changes made while stopped.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Closing and nulling result here means a later deliverResult finds no old cursor to close
        // a second time.
        onStopLoading();
        if (result != null && !result.isClosed()) {
            result.close();
        }
        result = null;
    }
}
