package max;

/**
 * Returns the same given object instance on each call.
 */
public final class qe0 implements ue0 {
    public final Object a;

    @Override
    public Object a(se0 container) {
        return this.a;
    }

    /**
     * Every call returns this same instance; the container argument is ignored.
     */
    public qe0(Object value) {
        this.a = value;
    }
}
