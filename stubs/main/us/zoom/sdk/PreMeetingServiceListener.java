// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: hears the results of the pre-meeting service's requests (0 is success).
package us.zoom.sdk;

import java.util.List;

public interface PreMeetingServiceListener {
    void onListMeeting(int result, List<Long> meetingList);

    void onScheduleMeeting(int result, long meetingUniqueId);

    void onUpdateMeeting(int result, long meetingUniqueId);

    void onDeleteMeeting(int result);
}
