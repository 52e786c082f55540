/*
 * A single caller ID option labelled Subscriber DN with option value 0, shared through INSTANCE.
 * The label is assigned in the static initializer.
 */
package max;

public final class SubscriberDnField extends OutgoingCallerIdOption {
    public static final SubscriberDnField INSTANCE = new SubscriberDnField();
    public static final String LABEL;

    public SubscriberDnField() {
        super(null);
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

    @Override
    public int getOptionValue() {
        return 0;
    }

    static {
        LABEL = "Subscriber DN";
    }
}
