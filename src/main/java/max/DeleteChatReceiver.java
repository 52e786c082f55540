/*
 * Logs the outcome of deleting one chat address. It writes to CommPortalContactEditor's logger so
 * its messages share that tag.
 */
package max;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class DeleteChatReceiver extends ResultReceiver {
    public final String address;

    public DeleteChatReceiver(String address, Handler handler) {
        super(handler);
        this.address = address;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle bundle) {
        // The result code is looked up by ordinal in ResultCode; the bundle is ignored.
        if (ResultCode.values()[resultCode].isSuccess()) {
            TaggedLogger taggedLogger = CommPortalContactEditor.LOG;
            CommonUtils.appendAndLog(CommonUtils.newStringBuilder("Deleted chat address: "), this.address, taggedLogger);
            return;
        }
        CommPortalContactEditor.LOG.warn(CommonUtils.newStringBuilder("Failed to delete chat address: ").append(this.address).toString());
    }
}
