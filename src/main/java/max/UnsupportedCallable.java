package max;

import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/*
 * A caller that has no parameters, returns void, has no member and refuses every call.
 */
public final class UnsupportedCallable implements Caller {

    /**
     * Shared instance with no fields. Every call through it throws.
     */
    public static final UnsupportedCallable instance = new UnsupportedCallable();

    @Override public List<Type> getParameterTypes() { return Collections.emptyList(); }

    @Override public Type getReturnType() { return void.class; }

    /**
     * null because no reflective member backs this caller.
     */
    @Override public Member getMember() { return null; }

    @Override
    public Object call(Object[] args) {
        throw new UnsupportedOperationException("call/callBy are not supported for this declaration.");
    }
}
