package max;

import android.content.Context;

import org.koin.java.KoinJavaComponent;

/**
 * Login and sign-up flags (EULA decisions, completed sign-up), kept in the app's default
 * shared preferences beside the other login state that AccountTypes reads.
 */
public final class LoginPrefs extends KeyValueStore {

    @Override
    public String getStoreName() {
        // The file PreferenceManager.getDefaultSharedPreferences uses.
        return KoinJavaComponent.get(Context.class).getPackageName() + "_preferences";
    }

    public void setBoolean(String key, boolean value) {
        writeBoolean(key, value);
    }

    /** Whether the user accepted the app EULA (set on sign-up or on the terms screen). */
    public boolean hasAcceptedEula() {
        return getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsEULA", false);
    }

    /** Whether the app EULA still has to be shown: the user has not accepted it. */
    public boolean needsEula() {
        return !getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsEULA", false);
    }
}
