/*
 * Callback that receives a lifecycle owner, the lifecycle event it emitted, a boolean flag and a
 * method-call logger.
 */
package max;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public interface ActionHandler {
    void onEvent(LifecycleOwner owner, Lifecycle.Event event, boolean flag, MethodCallsLogger payload);
}
