package max;

import android.content.Context;
import android.content.Intent;

import com.cysadex.engine.AppService;
import com.cysadex.global.App;
import com.cysadex.pjsip.PPSData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * The chat (IM) feature flags and the chat actions the screens start. What chat may do comes from
 * the class of service (IM, group IM and SMS in chat); the last values seen are kept in the IM
 * preferences so a change of class of service can be noticed.
 */
public final class ImHelper {
    public static final TaggedLogger LOG = new TaggedLogger(ImHelper.class);

    static final String IM_ALLOWED = "im allowed";
    static final String GROUP_IM_ALLOWED = "group im allowed";
    static final String SMS_ALLOWED = "sms allowed";

    public final Context context;
    public final CosFeatureGate cosFeatureGate;
    public final ImPreferences imPreferences;

    public ImHelper(Context context, CosFeatureGate cosFeatureGate, ImPreferences imPreferences) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cosFeatureGate, "cosFeatureGate");
        Intrinsics.checkNotNullParameter(imPreferences, "imPreferences");
        this.context = context;
        this.cosFeatureGate = cosFeatureGate;
        this.imPreferences = imPreferences;
    }

    private CosOptions cos() {
        return cosFeatureGate.getCosSettings().cos;
    }

    /** Chat is on when the class of service allows IM. */
    public boolean isImEnabled() {
        return cos().isIMAllowed;
    }

    /** Group chat needs IM as well as group IM. */
    public boolean isGroupChatEnabled() {
        return isImEnabled() && cos().isGroupIMAllowed;
    }

    /**
     * SMS runs inside chat when IM and SMS are both allowed. Then the chat screens send SMS and
     * the device's own SMS entry points are not offered.
     */
    public boolean isSmsIntegrated() {
        return isImEnabled() && cos().isIntegratedSmsAllowed;
    }

    /** A chat account is set up once a chat address is stored. */
    public boolean isImAccountReady() {
        String imAddress = AccountTypes.getString("im_address", "");
        return imAddress != null && imAddress.length() != 0;
    }

    /** The user signed out of chat, so chat must not act for them. */
    public boolean isImBlocked() {
        return AccountTypes.getBoolean("signed out", false);
    }

    /** Whether the chat session is connected to the server. */
    public boolean isConnected() {
        AppContext appContext = App.contactProvider;
        ImSessionManager session = appContext != null ? appContext.getImProcessor() : null;
        return session != null && session.isConnected();
    }

    public boolean isImAllowedSharedPrefs() {
        return imPreferences.getBoolean(IM_ALLOWED, false);
    }

    public boolean isGroupImAllowedSharedPrefs() {
        return imPreferences.getBoolean(GROUP_IM_ALLOWED, false);
    }

    public boolean isSmsAllowedSharedPrefs() {
        return imPreferences.getBoolean(SMS_ALLOWED, false);
    }

    /** Stores the class of service's IM, group IM and SMS flags in the IM preferences. */
    public void writeSharedPrefsForIm() {
        CosOptions cos = cos();
        LOG.info("Store IM support: IM " + cos.isIMAllowed + ", group IM " + cos.isGroupIMAllowed
                + ", SMS " + cos.isIntegratedSmsAllowed);
        imPreferences.putBoolean(IM_ALLOWED, cos.isIMAllowed);
        imPreferences.putBoolean(GROUP_IM_ALLOWED, cos.isGroupIMAllowed);
        imPreferences.putBoolean(SMS_ALLOWED, cos.isIntegratedSmsAllowed);
    }

    /**
     * CP provisioning: the PPS data names an IM domain, so the chat account is the SIP user at
     * that domain with the CP password.
     */
    public boolean isCpProvisioning(PPSData data) {
        return data != null && data.imDomain != null && data.imDomain.length() != 0;
    }

    /** Asks AppService to sign in to chat. */
    public void startAppService(Context context) {
        Intent intent = new Intent(context, AppService.class);
        intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LOGIN");
        context.startService(intent);
    }

    /** After a login, chat is signed in when it is enabled. */
    public void notifyLoggedIn(Context context) {
        if (isImEnabled()) {
            startAppService(context);
        }
    }

    /** New PPS data may bring the chat account (CP provisioning), so chat is signed in again. */
    public void onPpsDataApplied(Context context) {
        if (isImEnabled()) {
            startAppService(context);
        }
    }

    /** Asks AppService to set the subject of a group chat. */
    public void setSubject(Context context, String conversationId, String subject) {
        Intent intent = new Intent(context, AppService.class);
        intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.SET_GROUP_CHAT_SUBJECT");
        intent.putExtra("conversation id", conversationId);
        intent.putExtra("subject", subject);
        context.startService(intent);
    }

    /**
     * The recipients stored under key, as a JSON array of objects with name, jid, numericId,
     * phoneNumber and label. Null when nothing usable is stored.
     */
    public ArrayList<ImRecipient> loadRecipients(String key) {
        String stored = AccountTypes.getString(key, null);
        if (stored == null || stored.length() == 0) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(stored);
            ArrayList<ImRecipient> recipients = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                recipients.add(new ImRecipient(item.optString("name", null), item.getString("jid"),
                        item.optBoolean("numericId"), item.optBoolean("phoneNumber"),
                        item.optString("label", null)));
            }
            return recipients;
        } catch (JSONException e) {
            LOG.warn("Stored recipients under " + key + " can't be read: " + e.getMessage());
            return null;
        }
    }

    /** Gives each contact with a chat address its presence from presenceByJid. */
    public void enrichWithImData(List<ContactsListData> contacts, Map<Long, ContactsListData> byId,
                                 Map<String, PresenceState> presenceByJid) {
        if (contacts == null || presenceByJid == null) {
            return;
        }
        for (ContactsListData contact : contacts) {
            if (contact.jid != null) {
                contact.presenceState = presenceByJid.get(contact.jid);
            }
        }
    }
}
