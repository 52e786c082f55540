package max;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * The reason why this app is sending a logout
 */
public enum LogoutReason {
    /**
     * The SIM is not a valid SIM
     */
    INVALID_SIM(
            R.string.unsupported_sim_notify_title,
            R.string.unsupported_sim_notify_body,
            "Not using valid SIM",
            391
    ),

    /**
     * An upgrade is required before using this application
     */
    UPGRADE_REQUIRED(
            R.string.notification_error_title,
            R.string.ERROR_UPGRADE_REQUIRED,
            "Client version too old",
            392
    ),

    /**
     * The user's Class of Service has been changed
     */
    COS_CHANGED(
            R.string.logout_cos_change_title,
            R.string.logout_cos_change_message,
            "Class of Service updated",
            393
    );

    public final int titleResId;
    public final int messageResId;
    public final String description;
    public final int code;

    private LogoutReason(int titleResId, int messageResId, String description, int code) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        this.description = description;
        this.code = code;
    }
}
