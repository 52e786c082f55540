package max;

import kotlin.jvm.internal.Intrinsics;
/**
 * Work item that fetches the call list.
 */
public final class GetCallListWorkItem extends BaseWorkItem {
    /**
     * fromRecents selects which configured target the work item uses.
     */
    public GetCallListWorkItem(WorkItemParameters parameters, boolean fromRecents) {
        super(
            parameters,
            "GetCallListWorkItem",
            8388608L,
            fromRecents ? parameters.config.recentsTarget : parameters.config.defaultTarget);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        // This static counter goes up on every construction and is never lowered here.
        instanceCount++;
    }

    @Override
    public void logStart() {
        parameters.logger.info("Get call list");
    }

    public static int instanceCount;
}
