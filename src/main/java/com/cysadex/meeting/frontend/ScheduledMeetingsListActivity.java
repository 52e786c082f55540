/*
 * Shows the user's scheduled meetings as a list split into day sections, followed by a final
 * section for meetings whose isRecorded() is true. The meeting list comes from saved state or the
 * launch intent. buildListItems flattens it into header and meeting rows, and ListAdapter renders
 * those rows. Once the app service binds, onServiceConnected stores the meeting controller and
 * invite helper and reloads the list; swipe-to-refresh and onRestart also reload it. A long press
 * on a row opens a context menu whose edit, start, invite and delete actions read the meeting from
 * the row's tag, which onCreateContextMenu records.
 */
package com.cysadex.meeting.frontend;

import org.koin.java.KoinJavaComponent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import max.AnalyticsTracker;
import max.AppServiceBindingActivity;
import max.DateTimeUtils;
import max.ItemTouchAndClickListener;
import max.NetworkRepository;
import max.MeetingController;
import max.MeetingErrorType;
import max.MeetingIdFormatter;
import max.MeetingInfo;
import max.MeetingInviteHelper;
import max.RefreshFailedRunnable;
import max.ScheduledMeetingCancelCallback;
import max.ServiceBinderInterface;
import max.StartMeetingClickListener;
import max.TaggedLogger;

public class ScheduledMeetingsListActivity extends AppServiceBindingActivity
{
    public static final TaggedLogger LOG = new TaggedLogger(ScheduledMeetingsListActivity.class);

    /**
     * Meetings currently shown; replaced on each successful refresh and written to saved state so
     * recreation restores them. buildListItems sorts this list in place.
     */
    public ArrayList<MeetingInfo> scheduledMeetings;

    /**
     * Null until the service binds in onServiceConnected; every use below checks for null first.
     */
    public MeetingController meetingManager;

    /**
     * Also null until the service binds; joinMeeting falls back to the UNKNOWN error while it is
     * null.
     */
    public MeetingInviteHelper meetingActions;

    public RecyclerView recyclerView;

    public TextView emptyView;

    public ListAdapter adapter;

    /**
     * Row view that opened the context menu; set in onCreateContextMenu and read by
     * onContextItemSelected, which relies on it having been set first.
     */
    public View contextView;

    public SwipeRefreshLayout swipeRefreshLayout;

    public MaxToolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_meetings_list);

        // Saved state is checked before the intent extra, so a recreated activity shows the list
        // it last held, including refresh results, rather than the launch-time list.
        if (savedInstanceState != null && savedInstanceState.containsKey("scheduled meetings"))
        {
            scheduledMeetings = savedInstanceState.getParcelableArrayList("scheduled meetings");
        }
        else if (getIntent().hasExtra("scheduled meetings"))
        {
            scheduledMeetings = getIntent().getParcelableArrayListExtra("scheduled meetings");
        }
        else
        {
            // The activity cannot start without a meeting list; a launch missing the extra fails
            // here.
            throw new IllegalArgumentException("Scheduled meetings extra not included");
        }

        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ListAdapter();
        // Rows are built from the passed-in list at once, so content shows before the service
        // binds and the first refresh completes.
        adapter.setItems(adapter, buildListItems(scheduledMeetings));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::refresh);

        toolbar = findViewById(R.id.activity_upcoming_meetings_toolbar);
        toolbar.setUpToolbar(this, R.string.scheduled_meetings_activity_title, MaxToolbar.NavigationButton.BACK, false);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder)
    {
        super.onServiceConnected(className, binder);

        ServiceBinderInterface serviceBinder = (ServiceBinderInterface) binder;
        meetingManager = serviceBinder.getMeetingController();
        meetingActions = new MeetingInviteHelper(this, serviceBinder);

        // First load from the controller; refresh calls made before this point only stop the
        // spinner because meetingManager is still null.
        refresh();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Reloads whenever the activity returns from being stopped, for example after the edit
        // screen started from the context menu.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("scheduled meetings", scheduledMeetings);
    }

    @Override
    public void onCreateContextMenu(ContextMenu context, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        contextView = view;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.scheduled_meeting_context_menu, context);
        // The view's tag is the holder set in onCreateViewHolder, and its meeting was set in
        // onBindViewHolder, so the menu header shows the pressed row's topic.
        context.setHeaderTitle(
            ((MeetingViewHolder) contextView.getTag()).meeting.getTopic());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Shared fallback error for the branches below that cannot proceed.
        MeetingErrorType error = MeetingErrorType.UNKNOWN;

        // Assumes onCreateContextMenu ran first; contextView is null otherwise.
        MeetingInfo meeting = ((MeetingViewHolder) contextView.getTag()).meeting;
        String meetingId = meeting.getId();

        switch (item.getItemId()) {
            case R.id.edit:
                LOG.logUser("Clicked 'Edit Meeting");

                Intent intent = new Intent(this, ScheduleMeetingActivity.class);
                intent.putExtra("meeting", meeting);
                startActivity(intent);
                break;

            // This case matches an id from a library resource class rather than this app's R, so
            // the menu item must carry that id.
            case us.zoom.androidlib.R.id.start:
                LOG.logUser("Clicked 'Start Meeting'");
                joinMeeting(meetingId);
                break;


            case R.id.invite:
                LOG.logUser("Clicked 'Invite Participants'");
                // Looks the meeting up again by id in the controller instead of using the row's
                // copy; a missing controller and an unknown id both end in the UNKNOWN error.
                MeetingInfo actualMeeting = meetingManager != null ? meetingManager.getScheduledMeeting(meetingId) : null;

                if (actualMeeting != null) {
                    meetingActions.shareScheduledMeeting(actualMeeting, false);
                } else {
                    error.showError(this);
                }

                break;

            case R.id.delete:
                LOG.logUser("Clicked 'Delete scheduled meeting'");

                // Join-before-host meetings are cancelled by their original meeting number, others
                // by their id.
                String number = meeting.isJoinBeforeHost() ?
                    meeting.getOriginalMeetingNumber() : meeting.getId();

                KoinJavaComponent.get(AnalyticsTracker.class).sendEvent("User Deleted Scheduled Meeting");

                if (meetingManager != null) {
                    // The spinner is turned on here; the cancel callback, which receives this
                    // activity, is left to handle the result.
                    swipeRefreshLayout.setRefreshing(true);
                    meetingManager.cancelMeeting(number,  new ScheduledMeetingCancelCallback(this));
                } else {
                    error.showError(this);
                }

                break;

            default:
                break;
        }

        // Every item is reported as handled, including ids matched by no case.
        return true;
    }

    /**
     * Asks the controller for the current list. On success it replaces scheduledMeetings, rebuilds
     * the rows and stops the spinner; on failure it logs and posts RefreshFailedRunnable to the UI
     * thread. Without a controller it only clears the spinner, which also covers a swipe made
     * before the service binds.
     */
    public final void refresh()
    {
        LOG.info("Refreshing list of scheduled meetings");

        if (meetingManager != null) {
            swipeRefreshLayout.setRefreshing(true);
            meetingManager.loadMeetings(new MeetingController.MeetingListCallback() {
                @Override
                public void onSuccess(ArrayList<MeetingInfo> meetings) {
                    scheduledMeetings = meetings;
                    adapter.setItems(adapter, buildListItems(meetings));
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(MeetingErrorType error) {
                    LOG.infoAll("Failed to refresh meetings list: ", error);
                    runOnUiThread(new RefreshFailedRunnable(ScheduledMeetingsListActivity.this));
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts the meeting only when no meeting is in progress, no call is active, a controller
     * exists and the network repository reports a connection. Each blocking case shows its own
     * message: the in-progress toast, checkInCall's toast, MEETING_PROCESSOR_IS_NULL for a missing
     * controller or no network, or UNKNOWN when the helper is not yet set.
     */
    public final void joinMeeting(final String meetingId)
    {
        MeetingInviteHelper actions = meetingActions;
        if (actions != null) {
            MeetingController controller = actions.sessionService.getMeetingController();
            boolean meetingInProgress = controller != null && controller.isMeetingInProgress();

            if (meetingInProgress) {
                actions.toaster.showToastById(R.string.meeting_error_meeting_in_progress);
            }

            // A call in progress also blocks joining; checkInCall shows its own toast.
            if (!meetingInProgress && !actions.checkInCall()) {
                // The analytics event is sent before the controller and connectivity check, so it
                // is recorded even when the start then fails.
                KoinJavaComponent.get(AnalyticsTracker.class).sendEventWithParam(
                    "User Joined Meeting", "From", "Upcoming Meetings");

                MeetingController joinController = actions.sessionService.getMeetingController();
                if (joinController != null && KoinJavaComponent.get(NetworkRepository.class).isConnected()) {
                    joinController.startMeeting(meetingId);
                } else {
                    MeetingErrorType.MEETING_PROCESSOR_IS_NULL.showError(actions.activity);
                }
            }
        } else {
            MeetingErrorType error = MeetingErrorType.UNKNOWN;
            error.showError(this);
        }
    }

    /**
     * Row model for the adapter; the ordinal of getType doubles as the RecyclerView view type.
     */
    public static abstract class ListItem
    {
        public abstract ViewType getType();

        /**
         * The adapter maps view types back with values()[ordinal], so each constant needs a
         * matching case in onCreateViewHolder and onBindViewHolder.
         */
        public enum ViewType
        {
            DATE,
            MEETING
        }
    }

    public class DateItem extends ListItem
    {
        // -1 marks the header for recurring meetings
        public final long dateMillis;

        public DateItem(final long dateMillis)
        {
            this.dateMillis = dateMillis;
        }

        @Override
        public ViewType getType()
        {
            return ViewType.DATE;
        }
    }

    /**
     * Row for one meeting; it belongs to the section of the nearest DateItem before it in the
     * list.
     */
    public static class MeetingItem2 extends ListItem
    {
        public final MeetingInfo meeting;

        public MeetingItem2(@NonNull MeetingInfo meeting)
        {
            this.meeting = meeting;
        }

        @Override
        public ViewType getType()
        {
            return ViewType.MEETING;
        }
    }

    public static class DateHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView dateText;

        public final View divider;

        public DateHeaderViewHolder(View itemView)
        {
            super(itemView);
            dateText = itemView.findViewById(R.id.date_string);
            divider = itemView.findViewById(R.id.schedule_meeting_header_horizontal_divider);
        }
    }

    /**
     * The holder is also its row view's tag, which is how the context menu finds the meeting for a
     * pressed row.
     */
    public class MeetingViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView topicText;

        public final TextView idText;

        public final TextView startTimeText;

        public final TextView endTimeText;

        public final Button startButton;

        public final RelativeLayout startEndContainer;

        public final ImageView recurringIcon;

        /**
         * Reassigned on each bind; read by the context menu handlers and handed to the start
         * button listener through the holder.
         */
        public MeetingInfo meeting;

        public MeetingViewHolder(View itemView)
        {
            super(itemView);
            topicText = itemView.findViewById(R.id.meeting_topic);
            idText = itemView.findViewById(R.id.meeting_id);
            startTimeText = itemView.findViewById(R.id.start_time);
            endTimeText = itemView.findViewById(R.id.end_time);
            startButton = itemView.findViewById(R.id.start_button);
            startEndContainer = itemView.findViewById(R.id.start_end_time_container);
            recurringIcon = itemView.findViewById(R.id.recurring_meeting_icon);
        }
    }

    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Starts empty so getItemCount is zero before setItems runs; setItems replaces the whole
         * list rather than editing it.
         */
        public List<ListItem> items = Collections.emptyList();

        @Override
        public int getItemViewType(final int position)
        {
            return items.get(position).getType().ordinal();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                          final int viewType)
        {
            // Stays null only if a view type has no case below.
            RecyclerView.ViewHolder viewHolder = null;

            switch (ListItem.ViewType.values()[viewType]) {
                case DATE: {
                    View view = getLayoutInflater()
                        .inflate(R.layout.scheduled_meetings_date_header, parent, false);
                    viewHolder = new DateHeaderViewHolder(view);
                    view.setTag(viewHolder);
                    break;
                }
                case MEETING: {
                    View view = getLayoutInflater()
                        .inflate(R.layout.scheduled_meetings_list_item, parent, false);
                    viewHolder = new MeetingViewHolder(view);
                    view.setTag(viewHolder);
                    // A long press on a meeting row opens the context menu handled by
                    // onCreateContextMenu; date headers are not registered.
                    registerForContextMenu(view);

                    ItemTouchAndClickListener listener = new ItemTouchAndClickListener();
                    view.setOnTouchListener(listener);
                    view.setOnClickListener(listener);
                    break;
                }
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                     final int position)
        {
            switch (ListItem.ViewType.values()[getItemViewType(position)]) {
                case DATE: {
                    DateItem dateItem = (DateItem) items.get(position);
                    String text;
                    // -1 is the header built for the isRecorded() group.
                    if (-1L == dateItem.dateMillis) {
                        text = getString(R.string.scheduled_meetings_date_recurring);
                    } else {
                        Context context = ScheduledMeetingsListActivity.this;
                        TimeZone timeZone = TimeZone.getDefault();
                        long dateMillis = dateItem.dateMillis;

                        if (DateTimeUtils.isToday(dateMillis, timeZone)) {
                            text = context.getString(R.string.today);
                        } else if (DateTimeUtils.isToday(dateMillis - 86400000L, timeZone)) {
                            text = context.getString(R.string.tomorrow);
                        } else {
                            Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
                            // Flag 16 is DateUtils.FORMAT_SHOW_DATE. Start and end are equal, so a
                            // single date is formatted in the default time zone.
                            text = DateUtils.formatDateRange(context, formatter, dateMillis, dateMillis, 16,
                                timeZone.getID()).toString();
                            formatter.close();
                        }
                    }

                    DateHeaderViewHolder date = (DateHeaderViewHolder) holder;
                    date.dateText.setText(text);
                    // The first header has no divider above it; every later header separates it
                    // from the section before.
                    if (position == 0) {
                        date.divider.setVisibility(View.GONE);
                    } else {
                        date.divider.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case MEETING: {
                    MeetingViewHolder meeting = (MeetingViewHolder) holder;
                    MeetingItem2 meetingItem = (MeetingItem2) items.get(position);
                    meeting.meeting = meetingItem.meeting;
                    meeting.topicText.setText(meeting.meeting.getTopic());

                    String formattedId = MeetingIdFormatter.format(meeting.meeting.getId());
                    meeting.idText.setText(getString(R.string.scheduled_meetings_id, formattedId));
                    // Rows whose isRecorded() is true show the recurring icon in place of the
                    // start and end times.
                    boolean isRecurring = meeting.meeting.isRecorded();
                    meeting.startEndContainer.setVisibility(!isRecurring ? View.VISIBLE : View.GONE);
                    meeting.recurringIcon.setVisibility(isRecurring ? View.VISIBLE : View.GONE);

                    String startTimeStr = DateTimeUtils.formatTime(
                        ScheduledMeetingsListActivity.this,
                        TimeZone.getDefault(),
                        meeting.meeting.getStartTime());

                    meeting.startTimeText.setText(startTimeStr);
                    meeting.startTimeText.setContentDescription(
                        getString(R.string.scheduled_meeting_starts_at_text_contdesc, startTimeStr));

                    String endTimeStr = DateTimeUtils.formatTime(ScheduledMeetingsListActivity.this,
                        TimeZone.getDefault(),
                        meeting.meeting.getEndTime());

                    meeting.endTimeText.setText(endTimeStr);
                    meeting.endTimeText.setContentDescription(
                        getString(R.string.scheduled_meeting_ends_at_text_contdesc, endTimeStr));

                    // The start button is shown for recurring meetings and meetings starting today
                    boolean hideStartButton = !isRecurring &&
                        !DateTimeUtils.isToday(meeting.meeting.getStartTime(), TimeZone.getDefault());

                    // For a one-off meeting starting tomorrow, isRecurring and isToday are both
                    // false, so hideStartButton is true and the button is gone; on the meeting's
                    // own day the button shows.
                    meeting.startButton.setVisibility(hideStartButton ? View.GONE : View.VISIBLE);
                    // The listener receives the holder, which carries the meeting just bound.
                    meeting.startButton.setOnClickListener(new StartMeetingClickListener(meeting));
                    break;
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        /**
         * Takes the adapter to update as a parameter; both callers pass the activity's own
         * adapter. It replaces the list, redraws every row, and shows the empty view instead of
         * the list when there are no rows.
         */
        void setItems(final ListAdapter adapter,
                      @NonNull final List<ListItem> items)
        {
            adapter.items = items;
            adapter.notifyDataSetChanged();

            if (!adapter.items.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flattens meetings into header and meeting rows. Example: one-off meetings at 9:00 and 14:00
     * on day D, one on D+1, and one isRecorded() meeting give [Date(D), 9:00, 14:00, Date(D+1),
     * meeting, Date(-1), isRecorded meeting]. An empty input gives an empty list.
     */
    @NonNull
    public final List<ListItem> buildListItems(@NonNull List<MeetingInfo> meetings)
    {
        // Sorts the caller's list in place by start time, so scheduledMeetings itself is
        // reordered. This sort also sets the order within each day and within the final group.
        Collections.sort(meetings, new Comparator<MeetingInfo>() {
            @Override
            public int compare(MeetingInfo left, MeetingInfo right) {
                return Long.compare(left.getStartTime(), right.getStartTime());
            }
        });

        // One-off meetings grouped by the midnight of their start day
        TreeMap<Long, List<MeetingInfo>> sortedMeetings = new TreeMap();
        ArrayList<MeetingInfo> recurringMeetings = new ArrayList<>();

        Iterator meetingIterator = meetings.iterator();

        while (meetingIterator.hasNext()) {
            MeetingInfo meeting = (MeetingInfo) meetingIterator.next();
            if (!meeting.isRecorded()) {
                // Calendar.getInstance uses the default time zone, matching the
                // TimeZone.getDefault used for the header labels.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(meeting.getStartTime());
                // Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND;
                // zeroing them gives local midnight, so all meetings of one day share a key.
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                calendar.set(14, 0);
                long dateMidnight = calendar.getTimeInMillis();
                List meetingsForDate = sortedMeetings.get(dateMidnight);
                if (meetingsForDate == null) {
                    meetingsForDate = new ArrayList();
                    sortedMeetings.put(dateMidnight, meetingsForDate);
                }

                ((List) meetingsForDate).add(meeting);
            } else {
                recurringMeetings.add(meeting);
            }
        }

        ArrayList items = new ArrayList();
        // TreeMap keys iterate in ascending order, so day sections come out in date order.
        Iterator dateIterator = sortedMeetings.keySet().iterator();

        while (dateIterator.hasNext()) {
            long dateMillis = ((Long) dateIterator.next()).longValue();
            items.add(new DateItem(dateMillis));
            Iterator dayIterator = ((List) sortedMeetings.get(dateMillis)).iterator();

            while (dayIterator.hasNext()) {
                MeetingInfo meeting = (MeetingInfo) dayIterator.next();
                items.add(new MeetingItem2(meeting));
            }
        }

        // The -1 header is added only when such meetings exist, and always after all day sections.
        if (!recurringMeetings.isEmpty()) {
            items.add(new DateItem(-1L));
            meetingIterator = recurringMeetings.iterator();

            while (meetingIterator.hasNext()) {
                MeetingInfo meeting = (MeetingInfo) meetingIterator.next();
                items.add(new MeetingItem2(meeting));
            }
        }

        return items;
    }
}
