package max;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * Login was refused because too many attempts were made.
 */
public class LoginRetryLimitException extends VvmException {
    public LoginRetryLimitException() {
        super(R.string.ERROR_RETRY_LIMIT_EXCEEDED);
    }
}
