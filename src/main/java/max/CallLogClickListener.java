/*
 * Handles the call-log row buttons that act on the entry's number: adding it as a contact, calling
 * it back, or viewing its contact. Like the other row listeners, it finds the entry through the
 * ViewHolder tag on the clicked view, and the untyped adapter must be a CallLogAdapter. The
 * call-back path also updates state shared with the fragment and the adapter, namely the
 * fragment's call correlator and the adapter's lastCallButton, and it sends an analytics event.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Objects;

// kind 0 adds the entry as a contact, kind 1 calls it back, kind 2 shows its contact.
public final class CallLogClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; CallLogAdapter creates kind 0 as addListener, kind 1 as
     * callListener and kind 2 as viewListener.
     */
    public final int kind;
    public final Object adapter;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullExpressionValue(view, "view");
                Object tag = view.getTag();
                if (!(tag instanceof CallLogAdapter.ViewHolder)) {
                    tag = null;
                }
                CallLogAdapter.ViewHolder viewHolder = (CallLogAdapter.ViewHolder) tag;
                Intrinsics.checkNotNull(viewHolder);
                CallListEntry item = ((CallLogAdapter) this.adapter).getItem(viewHolder.position);
                ContactIntents contactIntents = (ContactIntents) ((CallLogAdapter) this.adapter).callInitiator.getValue();
                Activity activity = ((CallLogAdapter) this.adapter).fragment.getActivity();
                Intrinsics.checkNotNull(item);
                // The entry's raw number, which may be null, is passed to the contact-creation
                // flow together with the fragment's activity.
                contactIntents.createContact(activity, item.getNumber(), 0, null);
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
                TaggedLogger taggedLogger = CallLogAdapter.LOG;
                Intrinsics.checkNotNull(item);
                taggedLogger.logUser("Making call from call log to " + item.getNumber());
                // True unless the entry is a non-server outgoing call (type 2); for example, a
                // missed call (type 3) passes true and an outgoing non-server call passes false.
                boolean notOutgoingOrServer = item.getType() != 2 || item.isServer();
                CallListFragment callListFragment = ((CallLogAdapter) this.adapter).fragment;
                String number = item.getNumber();
                // A missing number becomes an empty string so that the non-null checks below pass.
                if (number == null) {
                    number = "";
                }
                TextView nameLabel = viewHolder.nameLabel;
                Intrinsics.checkNotNull(nameLabel);
                // Uses the name currently shown on the row, which getView set from the
                // display-name lookup.
                String name = nameLabel.getText().toString();
                int correlator = item.getId();
                Objects.requireNonNull(callListFragment);
                Intrinsics.checkNotNullParameter(number, "number");
                Intrinsics.checkNotNullParameter(name, "name");
                // The correlator is stored on the fragment before the call is placed, and the call
                // itself is made only when the fragment's chatsController is set.
                callListFragment.setMakeCallCorrelator(correlator);
                CallListFragment.Companion.getLOG().debug("makeCall to " + number + " with correlator " + correlator);
                CallHelper callMaker = callListFragment.chatsController;
                if (callMaker != null) {
                    callMaker.makeCall(number, name, null, Tab.CALLLOG.name(), notOutgoingOrServer, callListFragment, 1);
                }
                // Re-enables the previously pressed call button and disables this one, even when
                // no call was placed. Taps on this button are then ignored until another call
                // button is tapped or the row is rebound.
                View lastCallButton = ((CallLogAdapter) this.adapter).lastCallButton;
                if (lastCallButton != null) {
                    lastCallButton.setEnabled(true);
                }
                ((CallLogAdapter) this.adapter).lastCallButton = view;
                view.setEnabled(false);
                AnalyticsTracker analyticsTracker = (AnalyticsTracker) ((CallLogAdapter) this.adapter).getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
                AnalyticsHelper analyticsHelper = (AnalyticsHelper) ((CallLogAdapter) this.adapter).getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsHelper.class), null, null);
                int type = item.getType();
                Objects.requireNonNull(analyticsHelper);
                // Maps the type code to an event label; for example, 1 gives Received, 3 gives
                // Missed, and anything outside 1 to 4 gives Unknown type.
                analyticsTracker.sendEventWithParam("CL call back", "Type of call",
                        type != 1 ? type != 2 ? type != 3 ? type != 4 ? "Unknown type" : "Rejected" : "Missed" : "Made" : "Received");
                return;
            }
            case 2: {
                Intrinsics.checkNotNullExpressionValue(view, "view");
                Object tag = view.getTag();
                if (!(tag instanceof CallLogAdapter.ViewHolder)) {
                    tag = null;
                }
                CallLogAdapter.ViewHolder viewHolder = (CallLogAdapter.ViewHolder) tag;
                Intrinsics.checkNotNull(viewHolder);
                CallListEntry item = ((CallLogAdapter) this.adapter).getItem(viewHolder.position);
                ContactIntents contactIntents = (ContactIntents) ((CallLogAdapter) this.adapter).callInitiator.getValue();
                Activity activity = ((CallLogAdapter) this.adapter).fragment.getActivity();
                Intrinsics.checkNotNull(item);
                // Looks up and shows the contact by the entry's raw number rather than by its
                // contact id.
                contactIntents.viewContactByNumber(activity, item.getNumber());
                return;
            }
            default:
                throw null;
        }
    }

    public CallLogClickListener(int kind, Object adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }
}
