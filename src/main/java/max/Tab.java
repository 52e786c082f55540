package max;

import android.content.Context;

import org.koin.java.KoinJavaComponent;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * The places of the main screen. It travels in intents as the "TabId" and "TabIdToFocus" extras.
 * PHONE is the bottom-bar page that holds CALLLOG, INBOX and FAXES; DIALER opens over it. SETTINGS
 * and the call managers (BCM, ECM, ICM) are shown from the settings screen.
 */
public enum Tab {
    DIALER(R.string.tab_title_dialer),
    CALLLOG(R.string.tab_title_call_log),
    INBOX(R.string.voicemail_tab_title),
    FAXES(R.string.faxes_tab_title),
    PHONE(R.string.tab_title_phone),
    CONTACTS(R.string.tab_title_contacts),
    CHAT(R.string.tab_title_chat),
    MEETINGS(R.string.tab_title_meetings),
    BCM(R.string.tab_title_bcm),
    ECM(R.string.tab_title_ecm),
    ICM(R.string.tab_title_icm),
    SETTINGS(R.string.tab_title_settings);

    private final int title;

    Tab(int title) {
        this.title = title;
    }

    /** String resource of the tab's title. */
    public int getTitle() {
        return title;
    }

    /** Whether the account's class of service offers this tab. */
    public boolean isVisible() {
        CosFeatureGate gate = KoinJavaComponent.get(CosFeatureGate.class);
        CosOptions cos = gate.getCosSettings().cos;
        switch (this) {
            case DIALER:
            case CALLLOG:
                return gate.isAnyCallingFeatureEnabled();
            case INBOX:
                return cos.isVoicemailAllowed;
            case FAXES:
                return cos.isFaxesAllowed;
            case PHONE:
                return DIALER.isVisible() || CALLLOG.isVisible() || INBOX.isVisible() || FAXES.isVisible();
            case CONTACTS:
                return cos.isContactsTabAllowed;
            case CHAT:
                return cos.isIMAllowed;
            case MEETINGS:
                return cos.isMeetingAllowed;
            case BCM:
                return cos.isBCMAllowed;
            case ECM:
                return cos.isECMAllowed;
            case ICM:
                return cos.isICMAllowed;
            default:
                return true;
        }
    }

    /**
     * The tab a screen opens on when nothing else is asked for: the first visible page of the
     * bottom bar, in bar order, or null when none is visible.
     */
    public static Tab getDefault(Context context) {
        for (Tab tab : new Tab[] {CONTACTS, PHONE, CHAT, MEETINGS}) {
            if (tab.isVisible()) {
                return tab;
            }
        }
        return null;
    }
}
