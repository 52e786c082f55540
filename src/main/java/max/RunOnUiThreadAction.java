/*
 * Suspend lambda launched by OverlayIntentHandler.runOnUiThread; it has no suspension points, so
 * invokeSuspend finishes in one step.
 */
package max;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
/**
 * Coroutine body that runs the wrapped action once and returns Unit.INSTANCE.
 */
@DebugMetadata(c = "com.cysadex.overlay.OverlayIntentHandler$runOnUiThread$1", f = "OverlayIntentHandler.kt", l = {}, m = "invokeSuspend")
public final class RunOnUiThreadAction extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final Function0 $action;

    // Runs the action directly instead of first building a copy through create().
    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Function0 action = this.$action;
        final Unit unit = Unit.INSTANCE;
        // throwOnFailure on Unit never throws, so this only mirrors the invokeSuspend path.
        ResultKt.throwOnFailure(unit);
        action.invoke();
        return unit;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        // o is the resume result; a failure result is rethrown before the action runs.
        ResultKt.throwOnFailure(o);
        this.$action.invoke();
        return Unit.INSTANCE;
    }

    public RunOnUiThreadAction(final Function0 $action, final Continuation continuation) {
        super(2, continuation);
        this.$action = $action;
    }

    @Override
    public final Continuation<Unit> create(final Object o, final Continuation<?> completion) {
        // The copy keeps only the action and is bound to the given completion continuation.
        return (Continuation<Unit>) (Continuation) new RunOnUiThreadAction(this.$action, completion);
    }
}
