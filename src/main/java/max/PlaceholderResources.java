/*
 * Resources subclass whose constructor passes null to the superclass; NONE is zero.
 */
package max;

import android.content.res.Resources;

public class PlaceholderResources extends Resources
{
    public static final int NONE;

    protected PlaceholderResources() {
        super(null);
    }

    static {
        NONE = 0;
    }
}
