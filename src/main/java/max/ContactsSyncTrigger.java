/*
 * Decides when to ask the work queue for a contacts refresh. Account syncs enter through
 * onAccountSync, which forwards to requestSync. That method acts only while ActiveCallId reports a
 * value other than -1, and then either kicks fixed flags or calls performSync. performSync is
 * gated by the call-waiting feature from Koin; it compares two stored update times with the
 * current time and kicks a flag set built from whichever are stale.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;
import android.accounts.Account;

import java.util.HashSet;
import java.util.Set;

/**
 * Triggers a contacts sync based on the last contacts update times.
 */
public final class ContactsSyncTrigger implements VoicemailHelper, KoinComponent {
    public static final TaggedLogger LOG = new TaggedLogger(ContactsSyncTrigger.class);
    public final AppContext context;

    public ContactsSyncTrigger(AppContext context) {
        this.context = context;
    }

    /**
     * Only acts while there is an active call: applies the update flags directly when
     * alwaysUpdateContact is set, otherwise checks which contacts need updating.
     */
    @Override
    public void requestSync(boolean alwaysUpdateContact) {
        if (ActiveCallId.get() != -1L) {
            if (alwaysUpdateContact) {
                context.getQueueHolder().kick(3072L, false);
            } else {
                // Passing true makes performSync set both flag groups whenever call waiting is
                // enabled, regardless of the stored times.
                performSync(true);
            }
        }
    }

    @Override
    public void performSync(boolean isTopActivity) {
        try {
            if (false) throw (MailboxException) null; // getWorkManager throws it undeclared
            CosFeatureGate cosFeatureGate = (CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                    Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null);
            boolean callWaitingEnabled = cosFeatureGate.isCallWaitingEnabled();

            if (callWaitingEnabled) {
                long updateContactsFlags = 0;

                // Both times default to 0, so a failed read below leaves them stale: any current
                // time past 86400000 ms exceeds 0 + 86400000.
                long lastCpContactsUpdated = 0;
                long lastBgContactsUpdated = 0;
                try {
                    if (false) throw (MailboxException) null; // getWorkManager throws it undeclared
                    context.getQueueHolder().getWorkManager();
                    lastCpContactsUpdated = AccountTypes.getLong("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastCPContactsUpdateTime", 0L);
                    lastBgContactsUpdated = AccountTypes.getLong("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastBGContactsUpdateTime", 0L);
                } catch (MailboxException ex) {
                    // Times that could not be read are treated as never updated
                }

                // Contacts are considered stale once a day has passed
                boolean needCosContactsUpdate = context.currentTimeMillis() > lastCpContactsUpdated + 86400000L;
                boolean needBgContactsUpdate = context.currentTimeMillis() > lastBgContactsUpdated + 86400000L;

                // Example: a CP time of now minus 90000000 is stale (90000000 > 86400000) while a
                // BG time of now minus 1000 is not, so with isTopActivity false only 1056 is
                // kicked.
                if (isTopActivity || needCosContactsUpdate || needBgContactsUpdate) {
                    if (needCosContactsUpdate || isTopActivity) {
                        updateContactsFlags |= 1056L;
                    }

                    if (needBgContactsUpdate || isTopActivity) {
                        updateContactsFlags |= 0x1000000L;
                    }

                    context.getQueueHolder().kick(updateContactsFlags, false);
                }

            }
        } catch (MailboxException ex) {
            // Reached when a MailboxException is thrown outside the inner try; no kick happens in
            // that case.
            LOG.warn("Account does not exist for mailbox");
        }
    }

    @Override
    public Set<String> getContactIds() {
        WorkRequestManager workRequestManager = context.getQueueHolder().getWorkManager();
        return new HashSet<>(org.koin.java.KoinJavaComponent.get(CallStatusRepository.class).getCallIds());
    }

    @Override
    public void onAccountSync(Account account, boolean isTopActivity) {
        // isTopActivity is passed as alwaysUpdateContact, so a top-activity sync kicks the fixed
        // flags instead of checking the stored times.
        requestSync(isTopActivity);
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
