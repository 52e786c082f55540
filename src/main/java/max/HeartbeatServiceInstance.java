package max;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

/**
 * The first indication retrieved after login, used to check the connection to the server. An
 * unknownDataType error on it makes the login also retrieve the older global configuration.
 */
public final class HeartbeatServiceInstance extends BaseSubscriber {
    public HeartbeatServiceInstance(CommandContext commandContext) {
        super("Msph_Public_Global_Configuration", commandContext);
        Intrinsics.checkNotNullParameter(commandContext, "parameters");
    }

    @Override
    public void processData(JSONObject data, JSONObject objectIdentity, boolean isLast) {
        Intrinsics.checkNotNullParameter(data, "data");
        complete(isLast);
    }
}
