// Stand-in for the meeting engine's com.belrozo.videobox package, written from the project's
// callers, with only the members they use: a tracking event builder. a(type, subType, state) sets
// the event, a(key, value) adds a detail, and a() gives the finished event for
// MonitorLogService.eventTrack.
package com.belrozo.videobox.b.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    private int type;
    private int subType;
    private int state;
    private final Map<Integer, String> details = new LinkedHashMap<>();

    public a_2() {
    }

    public a_2 a(int type, int subType, int state) {
        this.type = type;
        this.subType = subType;
        this.state = state;
        return this;
    }

    public a_2 a(int key, String value) {
        details.put(key, value);
        return this;
    }

    /** A copy of the event as built so far; later changes to this builder don't reach it. */
    public a_2 a() {
        a_2 event = new a_2().a(type, subType, state);
        event.details.putAll(details);
        return event;
    }

    @Override
    public String toString() {
        return "event type=" + type + " subType=" + subType + " state=" + state + " " + details;
    }
}
