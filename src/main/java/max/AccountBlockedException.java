package max;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * The server has blocked the account; the sync thread stops.
 */
public class AccountBlockedException extends VvmException {
    public AccountBlockedException() {
        super(R.string.ERROR_ACCOUNT_BLOCKED);
    }
}
