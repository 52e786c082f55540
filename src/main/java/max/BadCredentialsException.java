package max;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * The PIN, password or token was refused.
 */
public class BadCredentialsException extends VvmException {
    public BadCredentialsException() {
        super(R.string.ERROR_BAD_CREDENTIALS);
    }
}
