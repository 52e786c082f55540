package max;

import kotlin.jvm.internal.Intrinsics;
/**
 * Work item that fetches the call list.
 */
public final class GetCallListWorkItem extends BaseWorkItem {
    /**
     * fromRecents selects the sync thread's full call list indication; otherwise its
     * Meta_Subscriber_CallLists one is used.
     */
    public GetCallListWorkItem(WorkItemParameters parameters, boolean fromRecents) {
        super(
            parameters,
            "GetCallListWorkItem",
            8388608L,
            fromRecents ? parameters.syncThread.getCallListAllItems() : parameters.syncThread.getCallListCfsItems());
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        // This static counter goes up on every construction and is never lowered here.
        instanceCount++;
    }

    @Override
    public void logStart() {
        log.info("Get call list");
    }

    public static int instanceCount;
}
