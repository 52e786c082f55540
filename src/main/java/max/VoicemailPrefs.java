package max;

public final class VoicemailPrefs extends KeyValueStore {
    /**
     * A fixed store name, returned to KeyValueStore through getStoreName().
     */
    public final String prefsName = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.VMSharedPrefs";

    @Override
    public String getStoreName() {
        return prefsName;
    }
}
