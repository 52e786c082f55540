/*
 * A javax.inject Provider whose get always returns the boxed Integer 4; Holder keeps one shared
 * instance.
 */
package max;

import javax.inject.Provider;
public final class RetryCount implements Provider {

    @Override
    public Object get() {
        return 4;
    }

    public static final class Holder {
        public static final RetryCount INSTANCE = new RetryCount();
    }
}
