/*
 * Describes named subscriber data requests whose type parameter names the expected response type.
 * Each request kind exists as a single shared INSTANCE. The constructor derives version and policy
 * from bits of defaultsMask, and enabled is always true.
 */
package max;

import com.cysadex.network.si.responses.SIBodyVoicemailToForward;
import com.cysadex.network.si.responses.SIResponseAdditionalIdentityList;

import java.util.List;

public abstract class SubscriberRequest<T> {
    public final String name;
    public final String version;
    public final String versionPolicy;
    public final boolean enabled;

    /**
     * Bit 2 discards the given version and sets it to null. Bit 4 sets the policy to "use latest
     * version possible"; otherwise the policy is null, so the versionPolicy argument never reaches
     * the field.
     */
    public SubscriberRequest(String name, String version, String versionPolicy, int defaultsMask) {
        version = (defaultsMask & 2) != 0 ? null : version;
        versionPolicy = (defaultsMask & 4) != 0 ? "use latest version possible" : null;
        this.name = name;
        this.version = version;
        this.versionPolicy = versionPolicy;
        this.enabled = true;
    }

    public static final class AdditionalIdentitiesRequest extends SubscriberRequest<SIResponseAdditionalIdentityList> {

        public static final AdditionalIdentitiesRequest INSTANCE = new AdditionalIdentitiesRequest();

        public AdditionalIdentitiesRequest() {
            // Mask 4 keeps version "9.5.20" and sets the latest-version policy.
            super("Meta_Subscriber_AdditionalIdentitiesList", "9.5.20", null, 4);
        }
    }

    public static final class MessageToSendRequest extends SubscriberRequest<SIBodyVoicemailToForward> {

        public static final MessageToSendRequest INSTANCE = new MessageToSendRequest();

        public MessageToSendRequest() {
            // Mask 6 sets bits 2 and 4, so the version is null and the latest-version policy is
            // used.
            super("Meta_Subscriber_MetaSphere_MessageToSend", null, null, 6);
        }
    }

    public static final class VoicemailMessagesRequest extends SubscriberRequest<List<? extends Object>> {

        public static final VoicemailMessagesRequest INSTANCE = new VoicemailMessagesRequest();

        public VoicemailMessagesRequest() {
            super("Meta_Subscriber_MetaSphere_VoicemailMessages", null, null, 6);
        }
    }
}
