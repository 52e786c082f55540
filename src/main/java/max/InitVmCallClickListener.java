package max;

import android.view.View;

/**
 * The call button of a voicemail list's setup prompt: calls the voicemail access number for a
 * result, so the list's onActivityResult can clear the pending setup once the call went through.
 */
public final class InitVmCallClickListener implements View.OnClickListener {
    public static final TaggedLogger LOG = new TaggedLogger(InitVmCallClickListener.class);

    public final VoicemailListFragment host;

    public InitVmCallClickListener(VoicemailListFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        LOG.logUser("Call voicemail to set up pressed");
        String accessNumber = AccountTypes.getString("access number");
        // The prompt shows only with an access number, but the setting may change meanwhile.
        if (TextUtil.isEmpty(accessNumber) || host.smsSender == null) {
            LOG.warn("No voicemail access number to call");
            return;
        }
        host.smsSender.makeCall(accessNumber, null, null, Tab.INBOX.name(), false, host, 0);
    }
}
