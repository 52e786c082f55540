// Stand-in for the meeting SDK's helper library (us.zoom.androidlib), written from the project's
// callers, with only the members they use: the dialog builder, which is the platform's.
package us.zoom.androidlib.widget;

import android.app.AlertDialog;
import android.content.Context;

public final class ZMAlertDialog {
    private ZMAlertDialog() {
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
