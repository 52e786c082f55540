package max;

import org.json.JSONObject;

/**
 * The engine's call manager as bound screens reach it (ServiceBinderInterface.getCallTaskListener):
 * start sends the chosen ICM profile, stop fetches the BCM and ICM settings again, onCompleted sends
 * the BCM changes (do not disturb, the phones that ring, forwarding), and isRunning tells whether
 * do-not-disturb is on.
 */
public final class CallManagerControl implements CallTaskListener {
    private static final TaggedLogger LOG = new TaggedLogger(CallManagerControl.class);
    private final MailboxManager mailboxManager;

    public CallManagerControl(MailboxManager mailboxManager) {
        this.mailboxManager = mailboxManager;
    }

    /** Profile, priority-callers flag and forwarding number go out when not null. */
    @Override
    public void onCompleted(CallManagerProfile cmp, Boolean success, String resultDesc, SettingsCallbacks.SendCallback sendCallback) {
        try {
            MailboxSyncThread thread = mailboxManager.getWorkManager().getMainThread();
            MailboxSyncThread.SI items = thread.getWorkItems();
            JSONObject dnd = new JSONObject(items.getSendSubscriberDoNotDisturb().getData().toString());
            if (cmp != null) {
                thread.bcmState.bcmSettings.dndOn = cmp == CallManagerProfile.DND;
                dnd.put("Enabled", cmp == CallManagerProfile.DND);
            }
            if (success != null) {
                thread.bcmState.bcmSettings.allowPriorityCallers = success;
                dnd.put("AllowPriorityCallers", success.booleanValue());
            }
            items.getSendSubscriberDoNotDisturb().setData(dnd);
            if (cmp != null && cmp.name().startsWith("RING_")) {
                // Which phones ring: the account phone alone, or find-me-follow-me's phones
                // together or in order; or all calls forwarded to the forwarding number.
                BcmState state = thread.bcmState;
                boolean forward = cmp == CallManagerProfile.RING_FORWARD;
                if (!forward) {
                    boolean findMeFollowMe = cmp != CallManagerProfile.RING_ACCOUNT;
                    state.ringSettings.ringAccountPhone = !findMeFollowMe;
                    state.ringSettings.ringTogether = cmp == CallManagerProfile.RING_TOGETHER;
                    state.ringSettings.ringInOrder = cmp == CallManagerProfile.RING_ORDER;
                    JSONObject fmfm = new JSONObject().put("Enabled", findMeFollowMe);
                    if (findMeFollowMe) {
                        fmfm.put("Mode", state.ringSettings.ringTogether ? "Simultaneous" : "Sequential");
                    }
                    items.getSendSubscriberFMFM().setData(fmfm);
                }
                state.forwarding.forwardingEnabled = forward;
                items.getSendSubscriberUCF().setData(new JSONObject().put("Enabled", forward));
            }
            if (resultDesc != null) {
                thread.bcmState.forwarding.forwardingNumber = resultDesc;
                items.getSendSubscriberUCF().setData(new JSONObject()
                        .put("Enabled", !resultDesc.isEmpty()).put("Number", resultDesc));
            }
            mailboxManager.kick(1048576L, false);
        } catch (Exception e) {
            // JSON errors, or no logged-in mailbox (getWorkManager throws AccountMissingException).
            LOG.warn("Unable to send call manager settings: " + e);
            sendCallback.onFailure(null);
        }
    }

    @Override
    public void start() {
        // What the user chose is a change made here, for SendIcmWorkItem to send.
        CallManagerStore.instance.sendToServer();
        mailboxManager.kick(64L, false);
    }

    @Override
    public boolean isRunning() {
        try {
            return mailboxManager.getWorkManager().getMainThread().bcmState.bcmSettings.dndOn;
        } catch (Exception noMailbox) {
            return false;
        }
    }

    @Override
    public void stop() {
        mailboxManager.kick(128L, false);
    }
}
