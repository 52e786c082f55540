/*
 * An s50 whose t always returns Boolean false, shared through instance.
 */
package max;

public final class FalseProvider implements s50 {

    public static final s50 instance = new FalseProvider();

    @Override
    public final Object t() {
        Object ignored = p40.b;
        return false;
    }
}
