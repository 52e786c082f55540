// Stand-in for the meeting engine's com.belrozo.videobox package, written from the project's
// callers, with only the members they use: the event tracker. Tracked events go to the Android log
// and are kept, oldest first, up to a limit.
package com.belrozo.videobox.ptapp;

import android.util.Log;

import com.belrozo.videobox.b.a.a_2;

import java.util.ArrayDeque;
import java.util.Deque;

public final class MonitorLogService {
    private static final String TAG = "MonitorLogService";
    private static final int MAX_EVENTS = 200;
    private static final Deque<a_2> events = new ArrayDeque<>();

    private MonitorLogService() {
    }

    public static void eventTrack(a_2 event) {
        if (event == null) {
            return;
        }
        Log.i(TAG, "Track " + event);
        synchronized (events) {
            if (events.size() == MAX_EVENTS) {
                events.removeFirst();
            }
            events.addLast(event);
        }
    }
}
