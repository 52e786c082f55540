/*
 * Handles taps on a call-log row's action buttons, with one listener object per action. The tapped
 * view carries the row's CallLogAdapter.ViewHolder as its tag. The holder's position, which
 * CallLogAdapter.getView rewrites on every bind, selects the CallListEntry from the adapter. The
 * adapter and context are stored untyped and cast on each click, so they must be a CallLogAdapter
 * and a Context.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

// kind 0 opens a chat with the entry's contact, kind 1 invites the entry to a meeting.
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; CallLogAdapter creates kind 1 as meetingListener and kind 0
     * as openConversationListener.
     */
    public final int kind;
    public final Object adapter;
    public final Object context;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullExpressionValue(view, "view");
                Object tag = view.getTag();
                // A missing or foreign tag becomes null here, so the check below throws a
                // NullPointerException rather than the cast failing.
                if (!(tag instanceof CallLogAdapter.ViewHolder)) {
                    tag = null;
                }
                CallLogAdapter.ViewHolder viewHolder = (CallLogAdapter.ViewHolder) tag;
                Intrinsics.checkNotNull(viewHolder);
                CallListEntry item = ((CallLogAdapter) this.adapter).getItem(viewHolder.position);
                // An entry with no numbers does nothing; otherwise the first number's contact is
                // used, and its contactId must be non-null or the check throws.
                if (item == null || item.getNumbers().isEmpty()) {
                    return;
                }
                ContactDetails contactDetails = item.getNumbers().get(0);
                Long contactId = contactDetails.contactId;
                Intrinsics.checkNotNull(contactId);
                ChatLauncher.openContactChat((Context) this.context, contactId.longValue(), null);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullExpressionValue(view, "view");
                Object tag = view.getTag();
                if (!(tag instanceof CallLogAdapter.ViewHolder)) {
                    tag = null;
                }
                CallLogAdapter.ViewHolder viewHolder = (CallLogAdapter.ViewHolder) tag;
                Intrinsics.checkNotNull(viewHolder);
                CallListEntry item = ((CallLogAdapter) this.adapter).getItem(viewHolder.position);
                Intrinsics.checkNotNull(item);
                // An address is passed only when the entry has exactly one presence and that
                // presence carries an address; with zero or several presences it is null.
                String address = (item.getPresences().size() != 1 || item.getPresences().get(0).address == null) ? null : item.getPresences().get(0).address;
                Context context = (Context) this.context;
                ContactRepository contactRepository = (ContactRepository) ((CallLogAdapter) this.adapter).contactRepository.getValue();
                PhoneNumberFormatter callerNameFormatter = (PhoneNumberFormatter) ((CallLogAdapter) this.adapter).phoneNumberFormatter.getValue();
                List<ContactDetails> numbers = item.getNumbers();
                String number = item.getNumber();
                String serverName = item.getServerName();
                TextView detailLabel = viewHolder.detailLabel;
                Intrinsics.checkNotNull(detailLabel);
                // Resolves the display name with the same call getView uses for the row's name
                // label, so the invite carries the name the user sees.
                String contactName = CallerDisplayFormatter.bindCallerDisplay(context, contactRepository, callerNameFormatter, numbers, number, serverName, detailLabel);
                if (((CallLogAdapter) this.adapter).fragment.callLogHelper != null) {
                    CallLogAdapter.LOG.logUser("Inviting to meeting from call log");
                }
                MeetingInviteHelper meetingController = ((CallLogAdapter) this.adapter).fragment.callLogHelper;
                Intrinsics.checkNotNull(meetingController);
                meetingController.inviteParticipant(contactName, address, "Call History");
                return;
            }
            default:
                throw null;
        }
    }

    public ActionClickListener(int kind, Object adapter, Object context) {
        this.kind = kind;
        this.adapter = adapter;
        this.context = context;
    }
}
