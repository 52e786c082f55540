package max;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Analytics parameter keys whose String values identify a person or an account, and so are
 * rewritten by ParamsMap.UseCase before they leave the app.
 */
public final class SensitiveParams {
    public static final SensitiveParams INSTANCE = new SensitiveParams();

    /** The numbers at either end of a call. */
    public static final Set<String> PERSONAL_KEYS = new HashSet<>(Arrays.asList("Calling DN", "Called DN"));

    /** The account's own directory number. */
    public static final Set<String> ACCOUNT_KEYS = new HashSet<>(Arrays.asList("dn"));

    private SensitiveParams() {
    }
}
