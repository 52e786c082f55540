package max;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * The server needs a newer version of the application.
 */
public class UpgradeRequiredException extends VvmException {
    public UpgradeRequiredException() {
        super(R.string.ERROR_UPGRADE_REQUIRED);
    }
}
