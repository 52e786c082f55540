package max;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.cysadex.meeting.frontend.DialOutActivity;
import com.cysadex.meeting.frontend.InviteMeetingParticipantsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts page of the meeting invite screen: lists the phone contacts and, once the meeting
 * ID is known (meetingReady), sends the meeting URL to the one tapped by SMS, or in the meeting
 * dials the meeting out to that contact.
 */
public class MeetingContactsFragment extends ListFragment {
    public static final TaggedLogger LOG = new TaggedLogger(MeetingContactsFragment.class);

    /** Set by the invite screen once the meeting is created. */
    public String meetingId;
    public boolean inMeeting;
    public boolean meetingReady;

    /** Null until the contacts are first loaded. */
    public ArrayAdapter<String> adapter;

    public final List<String> names = new ArrayList<>();
    public final List<String> numbers = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadContacts(requireContext().getApplicationContext());
    }

    /** Reads the phone contacts off the main thread, then fills the list. */
    public final void loadContacts(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<String> loadedNames = new ArrayList<>();
            List<String> loadedNumbers = new ArrayList<>();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            try (Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE")) {
                while (cursor != null && cursor.moveToNext()) {
                    loadedNames.add(cursor.getString(0));
                    loadedNumbers.add(cursor.getString(1));
                }
            } catch (SecurityException e) {
                LOG.warn("No permission to read contacts");
            }
            main.post(() -> {
                names.clear();
                names.addAll(loadedNames);
                numbers.clear();
                numbers.addAll(loadedNumbers);
                repopulate(inMeeting);
            });
        }, "MeetingContactsLoader").start();
    }

    /** Rebuilds the list rows, for example once the meeting ID is known. */
    public void repopulate(boolean inMeeting) {
        this.inMeeting = inMeeting;
        Context context = getContext();
        if (context == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            rows.add(name != null ? name + "\n" + numbers.get(i) : numbers.get(i));
        }
        if (adapter == null) {
            adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
            setListAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(rows);
        }
    }

    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        FragmentActivity activity = getActivity();
        // Until the meeting is created there is no URL to send.
        if (!meetingReady || meetingId == null || !(activity instanceof InviteMeetingParticipantsActivity)) {
            LOG.info("Contact clicked before the meeting is ready");
            return;
        }
        MeetingInviteHelper helper = ((InviteMeetingParticipantsActivity) activity).meetingConnection;
        if (helper == null) {
            return;
        }
        String number = numbers.get(position);
        MeetingController meetings = ((InviteMeetingParticipantsActivity) activity).meetingInterface;
        if (inMeeting && meetings != null) {
            // In the meeting the contact is dialled out to; the dial-out screen shows its progress.
            LOG.logUser("Dial out to a contact");
            meetings.dialOut(meetingId, ImRecipient.Factory.fromPhoneNumber(names.get(position), number));
            activity.startActivityForResult(new Intent(activity, DialOutActivity.class).putExtra("meeting id", meetingId), 0);
            return;
        }
        LOG.logUser("Send meeting URL to a contact");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null))
                .putExtra("sms_body", helper.buildMeetingUrl(meetingId, null));
        startActivity(intent);
    }
}
