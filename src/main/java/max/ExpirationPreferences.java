package max;

/**
 * Key value store that holds information about when the user's password is expiring
 */
public final class ExpirationPreferences extends PreferenceBase {
  public final String preferenceName;

  /**
   * The indicator of whether the password is aged or not. Use [isPasswordAged] to access this.
   */
  private static final String PREFERENCE_PASSWORD_AGED = "PREFERENCE_PASSWORD_AGED";

  /**
   * The date the password was changed. Use [passwordChangeDate] to access this.
   */
  private static final String PREFERENCE_PASSWORD_CHANGE_DATE = "PREFERENCE_PASSWORD_CHANGE_DATE";

  /**
   * The maximum age of the password. Use [passwordMaxAge] to access this.
   */
  private static final String PREFERENCE_MAX_AGE = "PREFERENCE_MAX_AGE";

  public ExpirationPreferences() {
    // Name of the backing store returned by getPreferencesName. The three keys below live in it.
    this.preferenceName = "PREFERENCES_EXPIRATION";
  }

  @Override
  public String getPreferencesName() {
    return preferenceName;
  }

  /**
   * @return Returns whether the user's password is aged or not
   */
  public final boolean isPasswordAged() {
    // False when never stored.
    return getBoolean(PREFERENCE_PASSWORD_AGED, false);
  }

  /**
   * @return Returns the date the user's password was changed.
   */
  public final String getPasswordChangeDate() {
    // Kept as text, not parsed. Empty when never stored.
    return getString(PREFERENCE_PASSWORD_CHANGE_DATE, "");
  }

  /**
   * @return Returns the maximum age limit of the user's password.
   */
  public final int getPasswordMaxAge() {
    // 0 when never stored.
    return getInt(PREFERENCE_MAX_AGE, 0);
  }

  /** Removes the stored expiration details. */
  public final void clearExpiry() {
    getPreferences().edit().clear().apply();
  }

}
