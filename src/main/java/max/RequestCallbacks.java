package max;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A request's outcome handed to two functions: onSuccess is run when the request succeeds,
 * onFailure with the failure reason (may be null) when it fails.
 */
public final class RequestCallbacks implements SettingsCallbacks.SendCallback {
    public final Function0<?> onSuccess;
    public final Function1<? super String, ?> onFailure;

    public RequestCallbacks(Function0<?> onSuccess, Function1<? super String, ?> onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onSuccess() {
        onSuccess.invoke();
    }

    @Override
    public void onFailure(String reason) {
        onFailure.invoke(reason);
    }
}
