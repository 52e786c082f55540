// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: the pre-meeting service. It keeps the scheduled meetings of each meeting
// account (by the token the SDK logged in with), gives a new meeting its number, unique ID and
// invitation text, and reports each request's result to the listeners on the main thread, as the
// SDK does.
package us.zoom.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PreMeetingService {
    /** Request done. */
    static final int RESULT_OK = 0;
    /** The SDK is not logged in to a meeting account. */
    static final int RESULT_NOT_LOGGED_IN = 1;
    /** No scheduled meeting with that unique ID. */
    static final int RESULT_NO_SUCH_MEETING = 2;

    private final ZoomSDK sdk;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<PreMeetingServiceListener> listeners = new ArrayList<>();
    /** Each meeting account's meetings by unique ID, in the order scheduled. */
    private final Map<String, Map<Long, MeetingItem>> meetings = new HashMap<>();
    private final Random random = new Random();
    private long lastUniqueId;

    PreMeetingService(ZoomSDK sdk) {
        this.sdk = sdk;
    }

    public synchronized void addListener(PreMeetingServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(PreMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    /** The logged-in account's meetings; null when the SDK is logged out. */
    private Map<Long, MeetingItem> accountMeetings() {
        String token = sdk.getLoginToken();
        if (token == null) {
            return null;
        }
        Map<Long, MeetingItem> items = meetings.get(token);
        if (items == null) {
            items = new LinkedHashMap<>();
            meetings.put(token, items);
        }
        return items;
    }

    /** Schedules a new meeting with a new number and unique ID; onScheduleMeeting tells the result. */
    public synchronized void scheduleMeeting(MeetingItem item) {
        Map<Long, MeetingItem> items = accountMeetings();
        long uniqueId = 0;
        if (items != null) {
            uniqueId = ++lastUniqueId;
            items.put(uniqueId, withIds(item, 1000000000L + (long) (random.nextDouble() * 9000000000L), uniqueId));
        }
        int result = items == null ? RESULT_NOT_LOGGED_IN : RESULT_OK;
        long id = uniqueId;
        for (PreMeetingServiceListener listener : new ArrayList<>(listeners)) {
            mainHandler.post(() -> listener.onScheduleMeeting(result, id));
        }
    }

    /** Replaces the meeting with the item's unique ID, keeping its number; onUpdateMeeting tells the result. */
    public synchronized void editMeeting(MeetingItem item) {
        Map<Long, MeetingItem> items = accountMeetings();
        MeetingItem old = items == null ? null : items.get(item.getMeetingUniqueId());
        if (old != null) {
            items.put(old.getMeetingUniqueId(), withIds(item, old.getMeetingNumber(), old.getMeetingUniqueId()));
        }
        int result = items == null ? RESULT_NOT_LOGGED_IN : old == null ? RESULT_NO_SUCH_MEETING : RESULT_OK;
        for (PreMeetingServiceListener listener : new ArrayList<>(listeners)) {
            mainHandler.post(() -> listener.onUpdateMeeting(result, item.getMeetingUniqueId()));
        }
    }

    /** Deletes the meeting with this unique ID; onDeleteMeeting tells the result. */
    public synchronized void deleteMeeting(long meetingUniqueId) {
        Map<Long, MeetingItem> items = accountMeetings();
        int result = items == null ? RESULT_NOT_LOGGED_IN
                : items.remove(meetingUniqueId) == null ? RESULT_NO_SUCH_MEETING : RESULT_OK;
        for (PreMeetingServiceListener listener : new ArrayList<>(listeners)) {
            mainHandler.post(() -> listener.onDeleteMeeting(result));
        }
    }

    /** Lists the unique IDs of the account's meetings through onListMeeting. */
    public synchronized void listMeeting() {
        Map<Long, MeetingItem> items = accountMeetings();
        List<Long> ids = items == null ? new ArrayList<>() : new ArrayList<>(items.keySet());
        int result = items == null ? RESULT_NOT_LOGGED_IN : RESULT_OK;
        for (PreMeetingServiceListener listener : new ArrayList<>(listeners)) {
            mainHandler.post(() -> listener.onListMeeting(result, ids));
        }
    }

    /** The logged-in account's meeting with this unique ID, or null. */
    public synchronized MeetingItem getMeetingItemByUniqueId(long meetingUniqueId) {
        Map<Long, MeetingItem> items = accountMeetings();
        return items == null ? null : items.get(meetingUniqueId);
    }

    /** The item under this number and unique ID, with its invitation text and join link. */
    private MeetingItem withIds(MeetingItem item, long number, long uniqueId) {
        String password = item.getPassword();
        String invitation = "Join the meeting: https://" + sdk.getDomain() + "/j/" + number
                + (password == null || password.isEmpty() ? "" : "?pwd=" + Uri.encode(password))
                + "\nMeeting ID: " + number;
        return new MeetingItem(number, uniqueId, item.getMeetingTopic(), item.getStartTime(),
                item.getDurationInMinutes(), item.getCanJoinBeforeHost(), item.isEnableWaitingRoom(), password,
                item.isHostVideoOff(), item.isAttendeeVideoOff(), item.getTimeZoneId(), item.getAudioType(),
                item.isRecurringMeeting(), item.isUsePmiAsMeetingID(), invitation);
    }
}
