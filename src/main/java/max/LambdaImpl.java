/*
 * Base for coroutine lambdas that records their arity for FunctionBase and renders their text
 * through Kotlin reflection.
 */
package max;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
public abstract class LambdaImpl extends ContinuationImpl implements FunctionBase<Object> {
    public final int arity;

    public LambdaImpl(int arity, Continuation<Object> completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return arity;
    }

    @Override
    public String toString() {
        // A lambda bound to a completion continuation uses ContinuationImpl's string. An unbound
        // one is rendered by Reflection from its function type, and the result is checked to be
        // non-null.
        if (getCompletion() != null) return super.toString();
        String refl = Reflection.renderLambdaToString(this);
        Intrinsics.checkExpressionValueIsNotNull(refl, "Reflection.renderLambdaToString(this)");
        return refl;
    }
}
