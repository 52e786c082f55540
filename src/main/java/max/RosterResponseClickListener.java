/*
 * Answers an IM roster request on click: action 0 accepts and action 1 declines. Both paths log
 * the choice, then pass the adapter, conversation id, remote JID and name to
 * IMAdapter.sendRosterResponse. Fields are stored as Object and cast on click, so each must hold
 * the type its cast expects.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

public final class RosterResponseClickListener implements View.OnClickListener {
    public final int action;
    public final Object request;
    public final Object conversationId;
    public final Object remoteJid;
    public final Object name;

    public RosterResponseClickListener(int action, Object request, Object conversationId, Object remoteJid, Object name) {
        this.action = action;
        this.request = request;
        this.conversationId = conversationId;
        this.remoteJid = remoteJid;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i != 0) {
            if (i != 1) {
                // Any action other than 0 or 1 throws a NullPointerException.
                throw null;
            }
            IMAdapter.LOG.logUser("Declined roster request");
            IMAdapter iMAdapter = (IMAdapter) this.request;
            String conversationId = (String) this.conversationId;
            // A null conversation id or remote JID throws here, after the decline is already
            // logged but before anything is sent.
            Intrinsics.checkNotNullExpressionValue(conversationId, "conversationId");
            String remoteJid = (String) this.remoteJid;
            Intrinsics.checkNotNullExpressionValue(remoteJid, "remoteJid");
            // False marks a decline; the name is passed without a null check.
            IMAdapter.sendRosterResponse(iMAdapter, false, conversationId, remoteJid, (String) this.name);
            return;
        }
        IMAdapter.LOG.logUser("Accepted roster request");
        IMAdapter acceptingAdapter = (IMAdapter) this.request;
        String acceptedConversationId = (String) this.conversationId;
        Intrinsics.checkNotNullExpressionValue(acceptedConversationId, "conversationId");
        String acceptedRemoteJid = (String) this.remoteJid;
        Intrinsics.checkNotNullExpressionValue(acceptedRemoteJid, "remoteJid");
        // True marks acceptance; otherwise this mirrors the decline path.
        IMAdapter.sendRosterResponse(acceptingAdapter, true, acceptedConversationId, acceptedRemoteJid, (String) this.name);
    }
}
