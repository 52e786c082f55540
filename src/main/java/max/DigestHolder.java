/*
 * Static holder for a shared MessageDigest, its lock object and a logger; it has no methods.
 */
package max;

import java.security.MessageDigest;

public final class DigestHolder {

    public static final DigestHolder INSTANCE = null;

    public static final TaggedLogger LOG = new TaggedLogger(DigestHolder.class);

    public static MessageDigest digest;

    public static final Object LOCK = new Object();
}
