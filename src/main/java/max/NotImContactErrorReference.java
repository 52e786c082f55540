package max;

/**
 * Property reference for notImContactError. get casts its receiver, so only ContactErrorState
 * instances may be passed.
 */
public final class NotImContactErrorReference extends PropertyReference1Impl {
    public static final KProperty1 INSTANCE = new NotImContactErrorReference();

    @Override
    public Object get(Object receiver) {
        return ((ContactErrorState) receiver).getNotImContactError();
    }

    public NotImContactErrorReference() {
        super(ContactErrorState.class, "notImContactError", "getNotImContactError()I", 0);
    }
}
