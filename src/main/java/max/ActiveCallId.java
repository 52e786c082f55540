package max;

/**
 * The row id of the mailbox that is logged in, as LoginManager stores it on login; -1 when logged
 * out (MailboxSettingsManager stores -1 on logout).
 */
public final class ActiveCallId {
    private ActiveCallId() {
    }

    public static long get() {
        return AccountTypes.getLong("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MailboxId", -1L);
    }
}
