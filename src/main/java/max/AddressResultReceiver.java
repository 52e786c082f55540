/*
 * Receives the outcome of an IM address generation request on the Handler's thread and reports it
 * to a roster listener. The int result code is turned into a ResultCode. On success the address,
 * nickname and number fixed at construction are logged and the listener gets the address;
 * otherwise the listener gets the code's text.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class AddressResultReceiver extends ResultReceiver {
    public static final TaggedLogger LOG = new TaggedLogger(AddressResultReceiver.class);
    public final String address;
    public final ImAddressRoster.RosterListener listener;
    public final String nickname;
    public final String number;

    public AddressResultReceiver(Handler handler, String address, String nickname, String number, ImAddressRoster.RosterListener listener) {
        super(handler);
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(nickname, "nickname");
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.address = address;
        this.nickname = nickname;
        this.number = number;
        this.listener = listener;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The int is used as an index into ResultCode.values(), so senders must pass an ordinal. A
        // value outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
        ResultCode resultCode2 = ResultCode.values()[resultCode];
        if (resultCode2.isSuccess()) {
            TaggedLogger log = LOG;
            log.info(CommonUtils.newStringBuilder("IM address ").append(this.address).append(" is generated for user: ")
                    .append(this.nickname).append(" with number: ").append(this.number).toString());
            CommonUtils.appendAndLog(new StringBuilder().append("Start chat with "), this.address, log);
            // The address reported comes from the constructor, not from resultData, which this
            // method never reads.
            this.listener.onAddressGenerated(this.address);
            return;
        }
        // The failure text is the ResultCode constant's toString().
        this.listener.onFailed(resultCode2.toString());
    }
}
