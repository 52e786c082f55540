package max;

/**
 * The rating prompt's counters and flags (use count, last use, last raise, user responses),
 * kept in their own preferences file so a login to another account can clear them.
 */
public final class RatingRepository extends KeyValueStore {
    @Override
    public String getStoreName() {
        return "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RatingPrefs";
    }
}
