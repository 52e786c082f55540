/*
 * Builds the JSON body for an avatar upload request and reports a fixed version string; imageData
 * must be assigned before buildBody is called.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

public final class AvatarUploadItem extends VersionedServiceIndication {
    public static final TaggedLogger log = new TaggedLogger(AvatarUploadItem.class);
    public String imageData;

    public AvatarUploadItem() {
        super(ServiceRequest.MSPH_SUB_COLLABORATION_AVATAR);
    }

    @Override
    public String buildBody() {
        JSONObject data = new JSONObject();
        try {
            JSONObject picData = new JSONObject();
            picData.put("_contentType", "image/jpeg");
            picData.put("_", imageData);

            JSONObject picFile = new JSONObject();
            picFile.put("Data", picData);

            // The result is
            // {"_Action":"apply","PicFile":{"Data":{"_contentType":"image/jpeg","_":imageData}}};
            // org.json drops the "_" key when imageData is null, and a JSONException leaves
            // whatever had been built up to that point.
            data.put("_Action", "apply");
            data.put("PicFile", picFile);
        } catch (JSONException ignored) {
        }
        String str = data.toString();
        Intrinsics.checkNotNullExpressionValue(str, "data.toString()");
        // The whole body, image data included, is written to the log.
        CommonUtils.logConcatTwo("InnerPostData: ", str, log);
        return str;
    }

    @Override
    public String getVersion() {
        return "9.1.10.06";
    }
}
