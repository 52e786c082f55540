/*
 * Keeps the table of live calls and turns every change in call state into matching screen, tone
 * and notification updates. A call enters through addCall or trackCall into callMap, keyed by its
 * slot ID. Each native state callback reaches onCallState, which updates the CallSession, runs
 * updateTones and refreshCallUi. refreshCallUi passes through processRemainingCalls to
 * createCallUiIntent, which picks the screen. onCallState then removes finished calls and posts
 * the notification through updateCallNotification. callMap is shared under its read and write
 * locks, together with pendingCallId, the tone flags and the meeting flags that the broadcast
 * receivers set up in the constructor.
 */
package max;

import androidx.core.app.NotificationCompat;

import org.koin.java.KoinJavaComponent;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.cysadex.call.frontend.CallWaitingAnswerLockScreen;
import com.cysadex.call.frontend.InAudioCallActivity;
import com.cysadex.call.frontend.SingleCallAnswerLockScreen;
import com.cysadex.common.ForegroundTracker;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.engine.AppService;
import com.cysadex.pjsip.PjsTonegen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

import us.zoom.sdk.MeetingStatus;

/**
 * Track overall state of calls in the app.
 */
public class VoipCallTracker implements CallTracker {
    public static final TaggedLogger LOG = new TaggedLogger(VoipCallTracker.class);

    public final CallDiversions callSettings = KoinJavaComponent.get(CallDiversions.class);
    public final BroadcastSender broadcaster = KoinJavaComponent.get(BroadcastSender.class);
    /**
     * Maps each slot ID to its session. Single lookups go through getCall under the read lock.
     * Insertions and removals take the write lock, and trackCall also synchronizes on the map
     * object. Most callers iterate getCalls, which copies the values into a new ArrayList, so
     * hangups and removals during a loop do not disturb it.
     */
    @SuppressLint("UseSparseArrays")
    public final SynchronizedMap<Integer, CallSession> callMap = new SynchronizedMap<>(2);
    /**
     * Queue that the meeting-waiting receiver drains once the waiting flag clears, passing each
     * polled call to setCallWaiting. onCallState also removes a call from it when that call
     * reaches its final state.
     */
    public final LinkedList<CallSession> pendingCalls = new LinkedList<CallSession>();

    /**
     * Set by markCallEventsBroadcast and consumed by the next updateTones. That call clears it
     * whether or not the pip tone was actually allowed to play.
     */
    public boolean errorTonePending;
    /**
     * True after updateTones starts a tone on the Android ToneGenerator. It is cleared whenever
     * that generator is stopped, and it only decides whether the "Stop any ringback tone" log line
     * appears.
     */
    public boolean ringbackPlaying;
    /**
     * Records the ID of the most recent call that onCallState saw reported with state 5.
     */
    public int activeCallId;

    public final AudioRouteManager audioRouteManager = KoinJavaComponent.get(AudioRouteManager.class);
    public final CosFeatureGate phoneSettings = KoinJavaComponent.get(CosFeatureGate.class);
    public final PpsDataStore ppsConfig = KoinJavaComponent.get(PpsDataStore.class);
    public final BrandingUtils callFeatures = KoinJavaComponent.get(BrandingUtils.class);
    public final DeviceCapabilities deviceCapabilities = KoinJavaComponent.get(DeviceCapabilities.class);
    public final ContactLookup contactLookup = KoinJavaComponent.get(ContactLookup.class);
    /**
     * Passed unchanged into every CallSession that addCall creates.
     */
    public final Handler handler;
    /**
     * Native ringback generator, created lazily by getOrCreateTonegen. If native creation fails it
     * stays null, so every later getOrCreateTonegen call tries creation again.
     */
    public PjsTonegen tonegen;

    public final AppContext appContext;
    public final Toaster appConfig;
    public final TelephonyManager telephonyManager;
    public final FullScreenNotificationPolicy systemServices;

    /**
     * Stays null when construction fails in the constructor. updateTones then returns at once, so
     * no tones play at all, and new CallSessions receive the null generator.
     */
    public ToneGenerator toneGenerator;

    // ID of the call that was already in progress when a second call was added
    public int pendingCallId = -1;
    public CpuBoundReceiver cpuBoundReceiver;
    public VideoEnabledReceiver videoEnabledReceiver;

    public final ForegroundTracker foregroundTracker = KoinJavaComponent.get(ForegroundTracker.class);
    /**
     * Nesting count for enterCallAudioMode and exitCallAudioMode. Only the step from 0 to 1
     * switches the audio mode; decrementing never changes the mode back here.
     */
    public int audioFocusCount = 0;

    /**
     * Builds collaborators first, then the tone generator, the two local receivers and the enabled
     * call-intent component, and finally the two meeting receivers. The meeting flags start false,
     * which matches call intents starting enabled.
     */
    public VoipCallTracker(AppContext app, Handler handler) {
        appContext = app;
        this.handler = handler;
        appConfig = app.createToaster();
        telephonyManager = (TelephonyManager) app.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        systemServices = KoinJavaComponent.get(FullScreenNotificationPolicy.class);
        // The PermissionManager is resolved with a LazyProvider wrapping the app as its injection
        // parameters; switchToCall later uses it to check the microphone permission.
        permissionChecker = KoinJavaComponent.get(PermissionManager.class, null,
                                             new LazyProvider(app));

        // ToneGenerator construction can throw a RuntimeException. Catching it lets the tracker
        // finish constructing without tones instead of failing outright.
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
        } catch (RuntimeException ex) {
            LOG.errorWithStack("Caught runtime exception initialising ToneGenerator.  " +
                    "Probably failed to release() MediaPlayer resources during a previous crash.  " +
                    "Tones will not work.", ex);
        }

        // Both receivers listen for local broadcasts for the life of the tracker. The CPU-bound
        // one marks call events, and the video one records local video state per call.
        cpuBoundReceiver = new CpuBoundReceiver();
        cpuBoundReceiver.register();

        videoEnabledReceiver = new VideoEnabledReceiver();
        videoEnabledReceiver.register();

        // Calls may be placed through the app until the meeting-state receiver reports a meeting
        // connecting or in progress.
        setCallIntentsEnabled(true);

        // While a meeting is connecting or in progress, the app does not accept call intents.
        meetingStateReceiver = new ActionReceiver(
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE") {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra casts to null, which compares unequal to both meeting statuses,
                // so it counts as not in a meeting.
                MeetingStatus meetingState = (MeetingStatus) intent.getSerializableExtra("meeting state");
                boolean isInMeeting = meetingState == MeetingStatus.MEETING_STATUS_CONNECTING ||
                                      meetingState == MeetingStatus.MEETING_STATUS_INMEETING;
                LOG.infoAll("Meeting state changed, " +
                            "new state ", meetingState,
                            " meeting in progress? ", isInMeeting);
                // Reacts only to a real change of the flag. For example, a CONNECTING broadcast
                // followed by INMEETING yields true twice, so the second broadcast neither
                // rewrites the flag nor toggles the component again.
                if (isInMeeting != meetingInProgress) {
                    meetingInProgress = isInMeeting;
                    setCallIntentsEnabled(!isInMeeting);
                }
            }
        };
        meetingStateReceiver.register(app);

        meetingWaitingReceiver = new ActionReceiver(
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_WAITING") {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is read as "not waiting", which can end a waiting
                // period.
                boolean isWaiting = intent.getBooleanExtra("meeting is waiting", false);
                LOG.infoAll("Meeting waiting, " +
                            "new flag ", isWaiting,
                            " old flag ", meetingWaiting);
                if (isWaiting != meetingWaiting) {
                    meetingWaiting = isWaiting;
                    // On leaving the waiting state, poll empties the queue one call at a time and
                    // stops at null. Each call is announced through setCallWaiting, which also
                    // pushes it through onCallState.
                    if (!isWaiting) {
                        // Can go off hold now
                        CallSession call;
                        while ((call = pendingCalls.poll()) != null) {
                            setCallWaiting(call);
                        }
                    }
                    // Kick UI state, possibly from incoming call to incall screen
                    updateTones();
                    // The screen is refreshed only when the waiting period ends, so queued calls
                    // can surface in their answer or in-call screen.
                    if (!isWaiting) {
                        updateCallUi();
                    }
                }
            }
        };
        meetingWaitingReceiver.register(app);
    }

    /**
     * Consulted by switchToCall before answering an unanswered call.
     */
    public final PermissionManager permissionChecker;

    /**
     * Call notifications use two IDs, 101 for the normal one and 102 for the passive (heads-up)
     * one. updateCallNotification posts one and cancels the other, so at most one of them is
     * shown.
     */
    private static final int NOTIFICATION_ID_CALL_ACTIVE = 101;
    private static final int NOTIFICATION_ID_CALL_SWITCH = NOTIFICATION_ID_CALL_ACTIVE + 1;

    /**
     * Both flags are written only by the meeting receivers. createCallUiIntent and updateTones
     * read them to reject calls during meetings and to play the waiting tone.
     */
    public boolean meetingInProgress = false;
    public boolean meetingWaiting = false;

    public final ActionReceiver meetingStateReceiver;
    public final ActionReceiver meetingWaitingReceiver;

    /**
     * Equivalent to processRemainingCalls, without any extras for the in-call UI intent.
     */
    public void processRemainingCallsWithIds(long currentTime, boolean wasActive,
                                             long activeOrMergedCallId,
                                             long heldCallId,
                                             long mergedCallId,
                                             boolean useHeadsupNotification,
                                             boolean forceStartTopActivity) {
        // Same as processRemainingCalls with null extras, so nothing is added to the in-call
        // intent.
        processRemainingCalls(currentTime, wasActive, activeOrMergedCallId,
                              heldCallId, mergedCallId,
                              useHeadsupNotification, forceStartTopActivity, null);
    }

    /**
     * This method is called whenever the state of any calls changes. Ensure the UI state
     * is consistent with the current set of calls.
     *
     * @param currentTime the current system time
     * @param wasActive did we come from the active state
     * @param activeOrMergedCallId the active call or the first of the merging call (-1 if unused)
     * @param heldCallId the call to be held (-1 if unused)
     * @param mergedCallId the second of the merging call (-1 if unused)
     * @param useHeadsupNotification should a headsup notification be used
     * @param forceStartTopActivity should the top activity be started
     * @param intentExtras extras to set on the intent to launch the in-call UI
     */
    public void processRemainingCalls(long currentTime, boolean wasActive,
                                      long activeOrMergedCallId,
                                      long heldCallId,
                                      long mergedCallId,
                                      boolean useHeadsupNotification,
                                      boolean forceStartTopActivity,
                                      Bundle intentExtras) {
        LOG.infoAll("processRemainingCalls: time: ", currentTime,
                    " background: ", wasActive,
                    " active: ", activeOrMergedCallId, " held: ", heldCallId,
                    " merged: ", mergedCallId,
                    " use headsup notification: ", useHeadsupNotification,
                    " force start activity: ", forceStartTopActivity,
                    " intent extras: ", intentExtras);
        // First attempt: build the screen intent from the calls as they stand. A null result means
        // no in-progress call qualifies for any screen.
        Intent statusIntent = createCallUiIntent(currentTime);
        LOG.infoAll("found UI for active call: ", statusIntent);

        // The fallback runs only when the refresh follows a call leaving the active state, for
        // example the removal path in onCallState. It promotes a background call so the following
        // rebuild can find a screen for it.
        if (statusIntent == null && wasActive) {
            // The current call didn't have a UI.  Check whether we have any other calls with UIs
            // Check the active call still.
            CallSession backgroundFound = null;
            // The passed-in ID is tried first, but a call whose state is 6 is not eligible; -1
            // skips this step.
            if (activeOrMergedCallId != -1) {
                backgroundFound = getCall((int) activeOrMergedCallId);
                if (backgroundFound != null &&
                    backgroundFound.getState() == 6) {
                    backgroundFound = null;
                }
            }

            // Then check any other known calls to see if they are ready to come to the foreground
            if (backgroundFound == null) {
                // Otherwise the first call in the snapshot whose state is not 6 is used. The
                // snapshot order comes from the map's value order.
                for (CallSession call : getCalls()) {
                    if (call != null && call.mState != 6) {
                        backgroundFound = call;
                        break;
                    }
                }
            }

            // Each branch changes the call so createCallUiIntent classifies it differently. A
            // waiting call stops waiting, a call held by the app becomes ACTIVE, and a call the
            // user had held before switching returns to HELD_USER, which the intent builder still
            // treats as active.
            if (backgroundFound != null) {
                if (backgroundFound.m_Waiting) {
                    // It was waiting - now it can be brought to the foreground
                    backgroundFound.setWaiting(false);
                } else if (backgroundFound.holdState == CallHoldState.HELD_VOIP) {
                    // Call been on hold to deal with another call - now act as if we just
                    // answered it
                    backgroundFound.setHoldState(CallHoldState.ACTIVE);
                } else if (backgroundFound.holdState == CallHoldState.HELD_USER_BACKGROUND) {
                    // Call that user put on hold - put it back to the user's hold state
                    backgroundFound.setHoldState(CallHoldState.HELD_USER);
                } else {
                    LOG.warnAll("Unexpectedly found call: ", backgroundFound);
                }
            }

            // The rebuild sees the state changes made above; it can still be null if nothing was
            // found or nothing changed.
            statusIntent = createCallUiIntent(currentTime);
            LOG.infoAll("found UI for background call: ", statusIntent);
        }

        if (statusIntent != null) {
            if (intentExtras != null) {
                statusIntent.putExtras(intentExtras);
            }

            // Only start the UI if it differs from the one for the explicitly-passed-in IDs
            boolean isIntentIdenticalToWanted =
                    statusIntent.getComponent().getClassName()
                            .equals(InAudioCallActivity.class.getName()) &&
                    statusIntent.getIntExtra("CALL_ID", -1) == activeOrMergedCallId &&
                    statusIntent.getIntExtra("HELD_CALL_ID", -1) == heldCallId &&
                    statusIntent.getIntExtra("MERGED_CALL_ID", -1) == mergedCallId;
            // Example: with arguments active 4, held -1, merged -1, and an intent for
            // InAudioCallActivity carrying CALL_ID 4 and no held or merged extras, the intent
            // matches and nothing is started. Because every non-null intent carries CALL_ID, the
            // -1 IDs passed by refreshCallUi never match, so those refreshes always start the
            // screen unless heads-up is requested.
            if (!isIntentIdenticalToWanted && !useHeadsupNotification) {
                LOG.infoAll("starting activity: ", statusIntent);
                // In the foreground, or when forced, the activity is started directly. Otherwise
                // the choice depends on the keyguard and screen state, as the comment below
                // describes.
                if (foregroundTracker.isForeground || forceStartTopActivity) {
                    appContext.startActivity(statusIntent);
                } else {
                    // In the background, the UI is sent in a broadcast while the device is
                    // unlocked and interactive, and started directly otherwise.
                    boolean keyguardLocked = systemServices.keyguardManager.isKeyguardLocked();
                    boolean deviceIsDozing = !systemServices.powerManager.isInteractive();
                    if (!deviceIsDozing && !keyguardLocked) {
                        broadcaster.sendBroadcast(statusIntent);
                    } else {
                        appContext.startActivity(statusIntent);
                    }
                }
            }
        } else {
            // we have no UI to show
            if (wasActive) {
                LOG.info("All calls are no longer in progress from a UI point of view");

                // Find the call state to report in our leaving broadcast
                int furthestPhase = 6;
                // Picks the state of the last call in the snapshot that is neither waiting, nor
                // incoming setup, nor in progress. If no call matches, it reports 6. For example,
                // calls in states 6 and 7, both out of progress and not waiting, report 7.
                for (CallSession call : getCalls()) {
                    if (!call.m_Waiting &&
                        !call.isIncomingSetup() &&
                        !call.isInProgress()) {
                        furthestPhase = call.mState;
                    }
                }

                // Tells listeners that no call needs a screen anymore, along with the state chosen
                // above.
                Intent intent = new Intent(
                        "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.NoCallsInProgress");
                intent.putExtra("CALL_STATE", furthestPhase);
                broadcaster.sendBroadcast(intent);
            }
        }

        // In heads-up mode the tones and notification are left alone here. onCallState already
        // skips updateTones and posts the notification itself with the heads-up flag. The
        // non-heads-up path also resets the notifier's active call ID.
        if (!useHeadsupNotification) {
            LOG.info("Not heads-up - playing tone and clearing old heads-up notifications");
            updateTones();

            updateCallNotification(false, (int) activeOrMergedCallId, true);
        }
    }

    /**
     * Refresh the in-call UI.
     *
     * @param time                The current time, or -1 to use the system time
     * @param wasActive           Is this refresh because a call was active
     * @param usePassiveNotif     Should we use a passive (heads-up) notification (if there is one)?
     * @param useAndroid5Behviour Should the in-call activity be started even in the background?
     */
    public void refreshCallUi(long time, boolean wasActive, boolean usePassiveNotif,
                              boolean useAndroid5Behviour) {
        // No explicit IDs are passed, so processRemainingCalls has no target to compare against.
        // It starts whatever screen createCallUiIntent picks.
        refreshCallUiWithBundle(time, wasActive, usePassiveNotif, useAndroid5Behviour, null);
    }

    /** Equivalent to refreshCallUi, but setting arbitrary extras on the in-call UI intent */
    public void refreshCallUiWithBundle(long time, boolean wasActive, boolean usePassiveNotif,
                                        boolean useAndroid5Behviour, Bundle extras) {
        processRemainingCalls(time, wasActive, -1, -1, -1, usePassiveNotif, useAndroid5Behviour, extras);
    }

    /**
     * Look up a call by its call ID under the map's read lock
     */
    @Override
    public CallSession getCall(int id) {
        // Returns null for an unknown ID. The read lock allows concurrent lookups but waits for
        // any insertion or removal holding the write lock.
        Lock readLock = callMap.readLock;
        readLock.lock();
        CallSession call;
        try {
            call = callMap.map.get(id);
        } finally {
            readLock.unlock();
        }
        return call;
    }

    /**
     * Count the number of current calls
     */
    @Override
    public int getActiveCallCount() {
        // Counts calls whose state is neither 6 nor 100. This differs from getCallCount, which
        // counts every map entry whatever its state.
        int activeCount = 0;
        for (CallSession call: getCalls()) {
            if (call.mState != 6 && call.mState != 100) {
                activeCount++;
            }
        }
        return activeCount;
    }

    /**
     * Mark a particular call as hitting a call quality event
     */
    @Override
    public void markCallEvent(int callId, CallEvent event) {
        LOG.infoAll("Marking call ", callId, " as hitting event: ", event);
        // Always asks for the per-call broadcast, unlike markAllCallsWithEvent, which sends a
        // single broadcast of its own.
        markCallWithEvent(callId, event, true);
    }

    /**
     * Hangup all current calls
     */
    @Override
    public void hangupAllCalls() {
        // Iterates a snapshot, so removals done by hangupCall2, including both three-way legs at
        // once, do not break the loop.
        for (CallSession call : getCalls()) {
            hangupCall2(call.callId);
        }
    }

    /**
     * return a copy of the list of current calls
     */
    @Override
    public List<CallSession> getCalls() {
        // The ArrayList copy lets callers loop while calls are added or removed.
        return new ArrayList<CallSession>(callMap.values());
    }

    /**
     * Increment the audio mode count, switching to in-communication mode for the first call
     */
    @Override
    public void enterCallAudioMode() {
        // The pre-increment makes only the first of nested callers set MODE_IN_COMMUNICATION. The
        // voice-call volume is logged once at that point.
        if (++audioFocusCount == 1) {
            AudioRouteManager audio = audioRouteManager;
            audio.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            int volume = audio.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int maxVolume = audio.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            AudioRouteManager.LOG.info("Volume is " + volume + " / " + maxVolume);
        }
    }

    /**
     * Decrement the audio mode count when a call is ended
     */
    @Override
    public void exitCallAudioMode() {
        // Only the count changes; the audio mode set on entry is not restored here.
        audioFocusCount--;
    }

    /**
     * Is there still an incoming call?
     */
    @Override
    public boolean hasIncomingCall() {
        boolean result = false;
        for (CallSession call : getCalls()) {
            // Returns true as soon as any call is in state 2 or 3; an empty call list gives false.
            if (call.mState == 2 ||
                call.mState == 3) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Update the notification based on the calls in progress.
     *
     * @param usePassiveNotif Should we use a passive (heads-up) notification?
     *                        (or is the fullscreen activity already showing)?
     * @param callId ID of call that is currently being handled (not for notification)
     * @param resetActive Reset the active notification call ID
     */
    @Override
    public void updateCallNotification(boolean usePassiveNotif, int callId, boolean resetActive) {
        // Uses getCallCount, so entries in any state keep the notification path alive. Only an
        // empty map cancels everything and clears the pending notification.
        if (getCallCount() > 0) {
            CallNotifier notifier = appContext.getVoipHelper();
            List<CallSession> calls = getCalls();
            // Clearing the notifier's active call ID first lets the switch branch below set it
            // again for the incoming call it shows.
            if (resetActive) {
                notifier.activeCallId = -1;
            }
            // Tapping the notification sends RETURN_TO_CALL to AppService. The same intent becomes
            // the content PendingIntent further down.
            Intent intent = new Intent(
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.RETURN_TO_CALL")
                    .setClass(notifier.context, AppService.class);

            NotificationCompat.Builder notifBuilder;
            if (!calls.isEmpty()) {
                // A single call gets the notifier's standard notification, which is passed the ID
                // of the call being handled.
                if (calls.size() == 1) {
                    notifBuilder = notifier.buildNotification(
                            notifier.createNotificationBuilder(usePassiveNotif, false),
                            intent, calls.get(0), callId);
                } else if (calls.get(0).holdState == CallHoldState.ACTIVE_THREE_WAY) {
                    // Merged call notification
                    notifBuilder = notifier.createNotificationBuilder(usePassiveNotif, false);
                    // For a merged call only the first two snapshot entries are used, and the
                    // first entry's hold state decides this branch.
                    CallSession call1 = calls.get(0);
                    CallSession call2 = calls.get(1);

                    String title = notifier.context.getString(R.string.notify_call_merged);
                    String content = notifier.context.getString(
                            R.string.notify_call_calls_contact_names,
                            call1.getDisplayName(), call2.getDisplayName());
                    // The transcript holds salted hashes of the names and is used only for the
                    // notification log; the visible text uses the real names.
                    String transcript = notifier.context.getString(
                            R.string.notify_call_calls_contact_names,
                            PrivacyHasher.hashWithSalt(call1.getDisplayName()),
                            PrivacyHasher.hashWithSalt(call2.getDisplayName()));

                    notifBuilder.setContentTitle(title);
                    notifBuilder.setContentText(content);
                    // The notification shows the connected call's information,
                    // or the first if both are connected
                    if (call1.isConnected()) {
                        // When is set to now minus the call length, so the chronometer shows the
                        // elapsed time. For example, a length of 65000 ms shows 1:05, given that
                        // lengths are in milliseconds as the 10000 grace period in
                        // markCallWithEvent treats them.
                        notifBuilder.setWhen(System.currentTimeMillis() - call1.getCallLength());
                        notifBuilder.setUsesChronometer(true);
                        notifBuilder.setLargeIcon(new NotificationAvatar(notifier.context,
                                call1.getContactPhoto(), call1.getDisplayName()).getAvatarBitmap());
                    } else if (call2.isConnected()) {
                        notifBuilder.setWhen(System.currentTimeMillis() - call2.getCallLength());
                        notifBuilder.setUsesChronometer(true);
                        notifBuilder.setLargeIcon(new NotificationAvatar(notifier.context,
                                call2.getContactPhoto(), call2.getDisplayName()).getAvatarBitmap());
                    } else {
                        CallNotifier.LOG.warn(
                                "Merged call in progress, but neither call is connected - " +
                                "not adding chronometer to notification");
                    }
                    CallNotifier.LOG.logNotification(intent, transcript, title);
                } else if (calls.get(0).isIncomingSetup() && calls.get(1).isIncomingSetup()) {
                    // Two unanswered incoming calls
                    notifBuilder = notifier.buildNotification(
                            notifier.createNotificationBuilder(usePassiveNotif, false),
                            intent, notifier.pickCallToNotify(calls), callId);
                } else {
                    // We're going to post a notification for a call switch
                    notifBuilder = notifier.createNotificationBuilder(usePassiveNotif, true);
                    // A call-switch notification (second builder argument true) offers the
                    // incoming call with answer and reject actions. If pickCallToNotify returns
                    // null, a summary of both calls is shown instead.
                    CallSession incomingCall = notifier.pickCallToNotify(calls);
                    if (incomingCall != null) {
                        // When shouldNotify refuses, the builder becomes null. Because calls is
                        // not empty, nothing is posted or cancelled, so any earlier notification
                        // stays up.
                        if (notifier.shouldNotify(incomingCall.callId, callId)) {
                            String title = notifier.context.getString(
                                    R.string.call_status_incoming_from, incomingCall.getDisplayName());
                            String transcript = notifier.context.getString(
                                    R.string.call_status_incoming_from,
                                    PrivacyHasher.hashWithSalt(incomingCall.getDisplayName()));
                            notifBuilder.setContentTitle(title);
                            notifBuilder.setContentText(notifier.context.getString(
                                    R.string.notification_call_multi_call_options));
                            notifBuilder.setLargeIcon(new NotificationAvatar(notifier.context,
                                    incomingCall.getContactPhoto(),
                                    incomingCall.getDisplayName()).getAvatarBitmap());
                            // The answer button sends SWITCH_CALL with DROP_OTHERS false, so the
                            // incoming call is taken without dropping the others.
                            Intent auxIntent = new Intent(notifier.context, AppService.class)
                                    .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.SWITCH_CALL")
                                    .putExtra("DROP_OTHERS", false)
                                    .putExtra("CALL_ID", incomingCall.callId);
                            // It shares request code 0 with the content intent, but the actions
                            // differ. The two PendingIntents therefore stay distinct, and
                            // FLAG_UPDATE_CURRENT refreshes the call ID extra each time.
                            PendingIntent buttonPressCall = PendingIntent.getService(notifier.context, 0,
                                    auxIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            notifBuilder.addAction(R.drawable.meeting_cancel_small,
                                    notifier.context.getString(R.string.notify_incoming_call_reject_button),
                                    notifier.createRejectIntent(incomingCall.callId));
                            notifBuilder.addAction(R.drawable.meeting_confirm_small,
                                    notifier.context.getString(R.string.notify_incoming_call_answer_button),
                                    buttonPressCall);
                            // Records which call the switch notification is about. The non-passive
                            // path below resets it to -1 after posting.
                            notifier.activeCallId = incomingCall.callId;
                            CallNotifier.LOG.logNotification(intent, null, transcript);
                        } else {
                            notifBuilder = null;
                        }
                    } else {
                        // Summary title with the call count and the first two names. The avatar is
                        // the first call's if it is ACTIVE, otherwise the second call's.
                        String title = notifier.context.getString(R.string.notify_call_calls_title,
                                calls.size());
                        String content = notifier.context.getString(
                                R.string.notify_call_calls_contact_names,
                                calls.get(0).getDisplayName(), calls.get(1).getDisplayName());
                        String transcript = notifier.context.getString(
                                R.string.notify_call_calls_contact_names,
                                PrivacyHasher.hashWithSalt(calls.get(0).getDisplayName()),
                                PrivacyHasher.hashWithSalt(calls.get(1).getDisplayName()));
                        notifBuilder.setContentTitle(title);
                        notifBuilder.setContentText(content);
                        if (calls.get(0).holdState == CallHoldState.ACTIVE) {
                            notifBuilder.setLargeIcon(new NotificationAvatar(notifier.context,
                                    calls.get(0).getContactPhoto(),
                                    calls.get(0).getDisplayName()).getAvatarBitmap());
                        } else {
                            notifBuilder.setLargeIcon(new NotificationAvatar(notifier.context,
                                    calls.get(1).getContactPhoto(),
                                    calls.get(1).getDisplayName()).getAvatarBitmap());
                        }
                        CallNotifier.LOG.logNotification(intent, transcript, title);
                    }
                }
            } else {
                // Reached only when the map had entries but the snapshot taken just after was
                // empty.
                CallNotifier.LOG.errorAll("Expected to find a call! ", calls);
                notifBuilder = null;
            }

            Notification notif;
            if (notifBuilder != null) {
                // Request code 0 with FLAG_UPDATE_CURRENT keeps one RETURN_TO_CALL PendingIntent
                // that is updated in place on every rebuild.
                PendingIntent pendingIntent = PendingIntent.getService(notifier.context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The passive form also hands the intent to NotificationHelper before the content
                // intent is set.
                if (usePassiveNotif) {
                    NotificationHelper.applyContentIntent(notifBuilder, pendingIntent);
                }
                notifBuilder.setContentIntent(pendingIntent);
                notif = notifBuilder.build();
            } else {
                notif = null;
            }

            if (notif != null) {
                notifier.pendingNotification = notif;
                // Passive posts 102 and cancels 101; otherwise 101 is posted and 102 cancelled.
                // The notifier records the posted ID and the built notification.
                int toShowId = usePassiveNotif ? NOTIFICATION_ID_CALL_SWITCH
                                               : NOTIFICATION_ID_CALL_ACTIVE;
                notifier.notificationId = toShowId;
                int toCancelId = usePassiveNotif ? NOTIFICATION_ID_CALL_ACTIVE
                                                 : NOTIFICATION_ID_CALL_SWITCH;
                notifier.notificationManager.notify(toShowId, notif);
                notifier.notificationManager.cancel(toCancelId);

                if (!usePassiveNotif) {
                    notifier.activeCallId = -1;
                }
            } else if (calls.isEmpty()) {
                notifier.cancelNotifications();
            }
        } else {
            // There are no calls in progress, so cancel any notifications about those calls.
            appContext.getVoipHelper().cancelNotifications();
            // Dropping the pending notification stops it from being posted again after all calls
            // have gone.
            appContext.getVoipHelper().pendingNotification = null;
        }
    }

    @Override
    public boolean hasCalls() {
        // True only when some call is in a state other than 6 or 100, not merely present in the
        // map.
        return getActiveCallCount() > 0;
    }

    /**
     * Refresh the in-call UI.
     */
    @Override
    public void updateCallUi() {
        // A plain refresh: no fallback promotion, no heads-up and no forced start.
        refreshCallUi(-1, false, false, false);
    }

    /**
     * Counts every tracked entry, including calls that have reached their final state but have not
     * yet been removed.
     */
    public final int getCallCount() {
        return callMap.size();
    }

    /**
     * @param time the time to put in the intent, or -1 to use the current time
     * @return an intent representing the current call state for the UI
     */
    public Intent createCallUiIntent(long time) {
        // Stays null unless a target screen class is chosen, and the method returns null in
        // exactly that case.
        String callingActivityName = null;

        Intent updateUiIntent = new Intent(
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.UPDATE_IN_CALL_UI");
        // Each bucket is sized to the call count. The buckets are filled from a fresh snapshot,
        // separate from the one logged just above.
        int count = getCallCount();
        ArrayList<CallSession> incomingCalls = new ArrayList<CallSession>(count);
        ArrayList<CallSession> unansweredIncomingCalls = new ArrayList<CallSession>(count);
        ArrayList<CallSession> madeOutgoingCalls = new ArrayList<CallSession>(count);
        ArrayList<CallSession> waitingCalls = new ArrayList<CallSession>(count);
        ArrayList<CallSession> heldCalls = new ArrayList<CallSession>(count);
        ArrayList<CallSession> activeCalls = new ArrayList<CallSession>(count);
        ArrayList<CallSession> activeThreeWayCalls = new ArrayList<CallSession>(count);
        ArrayList<CallSession> currentCalls = new ArrayList<CallSession>(count);
        LOG.infoAll("Considering calls: ", getCalls());
        for (CallSession call : getCalls()) {
            // Only in-progress calls are sorted. Pending-incoming and ringing calls are added to
            // their lists independently. The else-if chain then puts each call into exactly one
            // of: waiting, unanswered incoming, three-way, active (which includes HELD_USER), or
            // other held.
            if (call.isInProgress()) {
                currentCalls.add(call);
                if (call.isPendingIncoming()) {
                    incomingCalls.add(call);
                }

                if (call.getRinging()) {
                    madeOutgoingCalls.add(call);
                }
                if (call.m_Waiting) {
                    waitingCalls.add(call);
                } else if (call.isIncomingSetup()) {
                    unansweredIncomingCalls.add(call);
                } else if (call.holdState == CallHoldState.ACTIVE_THREE_WAY) {
                    // check for active three way first as this call is also active
                    // so will get matched in the next test
                    activeThreeWayCalls.add(call);
                } else if (call.holdState == CallHoldState.HELD_USER) {
                    // A call the user put on hold still counts as active, so the in-call screen,
                    // not a held view, is chosen for it.
                    activeCalls.add(call);
                } else if (call.holdState.held) {
                    heldCalls.add(call);
                } else {
                    activeCalls.add(call);
                }
            }
        }

        CallSession chosenCall = null;
        Class<?> targetLockscreenClass = null;

        // During a meeting, the first unanswered incoming call is rejected locally. No target
        // class is set, so the method returns null even though a call was chosen.
        if (meetingInProgress && !unansweredIncomingCalls.isEmpty()) {
            // Reject incoming calls during a meeting.
            chosenCall = unansweredIncomingCalls.get(0);
            chosenCall.rejectLocally();
        } else if (!waitingCalls.isEmpty() && incomingCalls.isEmpty()) {
            // There is a waiting call; ask the user to answer it.
            chosenCall = waitingCalls.get(0);
            // A waiting call is offered only when no call is pending incoming. The number of
            // current calls decides which answer screen is used.
            LOG.infoAll("Call: ", chosenCall, " is waiting with ", currentCalls.size(),
                        " calls active");
            // Example: a waiting call plus one other in-progress call (size 2) gets the
            // call-waiting screen. If it is the only call (size 1), the single-call answer screen
            // is used and its waiting flag is cleared, so the next build files it as unanswered
            // incoming.
            if (currentCalls.size() > 1) {
                targetLockscreenClass =
                    CallWaitingAnswerLockScreen.class;
            } else {
                // In this case the only call is the incoming call so is not behind
                // another call.
                targetLockscreenClass =
                    SingleCallAnswerLockScreen.class;
                chosenCall.setWaiting(false);
            }
            updateUiIntent.putExtra("CALL_ID", chosenCall.callId);
            // Flags that an outgoing call is still ringing alongside the waiting one.
            if (!madeOutgoingCalls.isEmpty()) {
                LOG.infoAll("There is also an outgoing unanswered call: ", madeOutgoingCalls.get(0));
                updateUiIntent.putExtra("OUTGOING_UNANSWERED", true);
            }
        } else if (!unansweredIncomingCalls.isEmpty()) {
            // Prompt the user to take decisive action about the unanswered incoming call
            chosenCall = unansweredIncomingCalls.get(0);
            // An unanswered incoming call with nothing waiting always uses the single-call answer
            // screen.
            LOG.infoAll("Call: ", chosenCall, " is unanswered");
            targetLockscreenClass = SingleCallAnswerLockScreen.class;
            updateUiIntent.putExtra("CALL_ID", chosenCall.callId);
        } else if (!activeCalls.isEmpty() || !activeThreeWayCalls.isEmpty()) {
            // A plain active call takes precedence over three-way legs. Only the first held call
            // is attached as HELD_CALL_ID.
            CallSession heldCall;
            if (!activeCalls.isEmpty()) {
                // We have an active non-three way call.
                chosenCall = activeCalls.get(0);
                LOG.infoAll("Call ", chosenCall, " is active");
                if (!heldCalls.isEmpty()) {
                    heldCall = heldCalls.get(0);
                    LOG.infoAll(" with held call: ", heldCall);
                    updateUiIntent.putExtra("HELD_CALL_ID", heldCall.callId);
                } else {
                    heldCall = null;
                }
            } else {
                //Two active calls using three way call feature
                chosenCall = activeThreeWayCalls.get(0);
                LOG.infoAll("Call ", chosenCall, " is active TWC");
                if (activeThreeWayCalls.size() > 1) {
                    LOG.infoAll(" with second leg: ", activeThreeWayCalls.get(1));
                    updateUiIntent.putExtra("MERGED_CALL_ID", activeThreeWayCalls.get(1).callId);
                } else {
                    LOG.errorAll("Only one three way call leg! ", getCalls());
                }
                heldCall = null;
            }
            // Every in-call intent carries the chosen call's ID, its remote-video flag (media
            // flags equal to 1) and its state.
            updateUiIntent.putExtra("CALL_ID", chosenCall.callId);
            // Whether the call has remote video
            updateUiIntent.putExtra("REMOTE_VIDEO", chosenCall.m_MediaFlags == 1);
            // Put the state into the bundle
            updateUiIntent.putExtra("CALL_STATE", chosenCall.getState());
            // Marks a transfer when the held call is the one that was in progress before the
            // second call arrived. Example: call 3 exists, call 7 is added, so pendingCallId is 3.
            // With 7 active and 3 held, CALL_TRANSFER is true; with 3 active it is not.
            if ((pendingCallId != chosenCall.callId) && (pendingCallId != -1) &&
                (heldCall != null) && (heldCall.callId == pendingCallId)) {
                updateUiIntent.putExtra("CALL_TRANSFER", true);
            }
            targetLockscreenClass = InAudioCallActivity.class;
        }

        if (chosenCall != null) {
            // The remote name is attached whenever a call was chosen, including the
            // rejected-during-meeting case, although that case returns null.
            if (chosenCall.remoteName != null) {
                updateUiIntent.putExtra("EXTRA_ID_INFO", chosenCall.remoteName);
            }
        }

        if (targetLockscreenClass != null) {
            callingActivityName = targetLockscreenClass.getName();
            // The screen is launched as single-top in a new task, without a user-action hint.
            // RETURN_TO_CALL carries the given time, or the current time when it is -1.
            updateUiIntent.setClass(appContext, targetLockscreenClass)
                                .addFlags(
                                          Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                          Intent.FLAG_ACTIVITY_NEW_TASK |
                                          Intent.FLAG_ACTIVITY_NO_USER_ACTION
                                ).putExtra("RETURN_TO_CALL",
                                      (time == -1) ? System.currentTimeMillis() : time);
        }

        if (callingActivityName == null) {
            return null;
        } else {
            return updateUiIntent;
        }
    }

    /**
     * Get or create a PjsTonegen.
     *
     * @return The tonegen, or null if one couldn't be created.
     */
    public final PjsTonegen getOrCreateTonegen() {
        // Created once and reused. The region code comes from account settings and defaults to
        // "US", and the ringback country code is derived from it.
        if (tonegen == null) {
            PhoneNumberFormatter formatter = KoinJavaComponent.get(PhoneNumberFormatter.class);
            String regionCode = AccountTypes.getString(
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RegionCode", "US");
            // An invalid or missing region gives country code 0 (logged by libphonenumber).
            int countryCode = formatter.phoneNumberUtil.getCountryCodeForRegion(regionCode);
            LOG.infoAll("Country code for ringback: ", countryCode);
            // Single-element arrays serve as out-parameters that the native create call fills with
            // the pool and generator handles.
            long[] poolHandle = new long[1];
            long[] tonegenHandle = new long[1];
            boolean created = PjsTonegen.nativePjsTonegenCreate(poolHandle, tonegenHandle);
            PjsTonegen newTonegen;
            if (created) {
                newTonegen = new PjsTonegen(countryCode, poolHandle[0], tonegenHandle[0]);
            } else {
                PjsTonegen.log.error("Failed to create native Tonegen object: " + created);
                newTonegen = null;
            }
            // On failure null is stored, so the next call repeats the native creation attempt.
            tonegen = newTonegen;
        }
        return tonegen;
    }

    /** Given an active call ID, drop it. Can drop background calls. */
    public void hangupCall2(int id) {
        // Unknown IDs are logged and ignored.
        LOG.infoAll("hangup call:", id);
        CallSession call = getCall(id);
        if (call != null) {
            // For a merged call, every ACTIVE_THREE_WAY entry is removed from the map under the
            // write lock, not just this one. Later callbacks for those IDs are then ignored by
            // onCallState's null guard, and the notification is rebuilt from the remaining calls.
            if (call.holdState == CallHoldState.ACTIVE_THREE_WAY) {
                // this is a merged call - filter out both legs here as we're
                // about to hangup the entire call
                Lock writeLock = callMap.writeLock;
                writeLock.lock();
                Set<Map.Entry<Integer, CallSession>> entries;
                try {
                    entries = callMap.map.entrySet();
                    Iterator<Map.Entry<Integer, CallSession>> iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getValue().holdState == CallHoldState.ACTIVE_THREE_WAY) {
                            iterator.remove();
                        }
                    }
                } finally {
                    writeLock.unlock();
                }

                updateCallNotification(false, -1, false);
            }

            call.LOG.infoAll("hangup: ", call);

            // The merged child is read before unmerge. Both the call and its child are then hung
            // up through the call's own native interface.
            CallSession childCall = call.mMergedCall;
            if (childCall != null) {
                call.unmerge();
            }

            call.m_PJSIP.hangupCall(call.callId);
            if (childCall != null) {
                call.m_PJSIP.hangupCall(childCall.callId);
            }
        } else {
            LOG.errorAll("Call not found: ", id);
        }
    }

    /**
     * Marks all current calls as hitting a call quality event.
     *
     * @param event The call quality event being marked
     * @param tag The analytics event name to report.
     */
    public void markAllCallsWithEvent(CallEvent event, String tag) {
        LOG.infoAll("Marking all calls as hitting event: ", event);
        // Does nothing when no call is tracked.
        if (getCallCount() > 0) {
            // A persistent event is broadcast once for all calls, without a call ID. Each call is
            // then marked with broadcast false, so no per-call broadcast repeats it.
            if (event.notifiesPersistent) {
                LOG.infoAll("Sending broadcast that we hit CallEvent: ", event);
                Intent intent = new Intent(
                        "NotifyPersistentCallEvent").putExtra(
                        "CallEvent", event);
                broadcaster.sendBroadcast(intent);
                markCallEventsBroadcast();
            }
            for (CallSession call : getCalls()) {
                markCallWithEvent(call.callId, event, false);
            }
            // One analytics event is reported per invocation under the given tag, carrying the
            // call ID that the analytics helper supplies.
            AnalyticsHelper analyticsHelper = KoinJavaComponent.get(AnalyticsHelper.class);
            ParamsMap params = analyticsHelper.newParams(appContext);
            params.put("cid", analyticsHelper.getCallId());
            AnalyticsTracker analytics = KoinJavaComponent.get(AnalyticsTracker.class);
            AnalyticsTracker.sendEventWithDefaults$default(analytics, tag, params, false, 4);
        }
    }

    /**
     * Marks the given call as hitting a call quality event.
     *
     * @param id The ID of the call having the call quality event.
     * @param event The call quality event being marked.
     * @param broadcast True if we should broadcast that the call has
     * been marked with an event.
     */
    public final void markCallWithEvent(int id, CallEvent event, boolean broadcast) {
        CallSession call = getCall(id);
        if (call != null) {
            long duration = call.getCallLength();
            // Example: with a duration of 30000 and the last outage at 25000, 5000 ms have passed.
            // A grace event (10000) is skipped, while a non-grace event (0) is recorded. A
            // difference of exactly 0 is skipped either way.
            long durationSinceLastNetworkOutage = duration - call.lastOutageDuration;
            // Some events have a 10 second grace period after the last network outage.
            long gracePeriod = event.hasGracePeriod ? 10000 : 0;

            // check that we are not within the grace period for events marked as such
            if (durationSinceLastNetworkOutage > gracePeriod) {
                LOG.infoAll("Marking call ", id, " as hitting event: ", event);
                CallSession currentCall = getCall(id);
                // The event is recorded on the merged partner too, so both legs carry the same
                // quality history.
                if (currentCall.mMergedCall != null) {
                    currentCall.mMergedCall.m_QualityEvents.add(event);
                }
                currentCall.m_QualityEvents.add(event);

                // The per-call broadcast goes out only when requested and only for persistent
                // events, and then the one-shot error tone check runs.
                if (broadcast && event.notifiesPersistent) {
                    LOG.infoAll("Sending broadcast that we hit CallEvent: ", event);
                    Intent intent = new Intent(
                            "NotifyPersistentCallEvent")
                                    .putExtra("CallEvent", event)
                                    .putExtra("CALL_ID", id);
                    broadcaster.sendBroadcast(intent);
                    markCallEventsBroadcast();
                }
            } else {
                LOG.infoAll("Not marking CallEvent ", event, " as hit as event ",
                      "occurred within ", event.hasGracePeriod ? 10000 : 0,
                      "ms of last network outage after duration ", duration,
                      "ms");
            }
        }
    }

    /** If no call has been flagged as having broadcast a call event yet, flags all calls
        and plays the error tone. */
    public final void markCallEventsBroadcast() {
        // One-shot across the current calls: once any call carries the flag, later events neither
        // flag calls again nor queue another error tone.
        boolean alreadyBroadcasted = false;
        for (CallSession call : getCalls()) {
            if (call.eventsBroadcast) {
                alreadyBroadcasted = true;
                break;
            }
        }

        if (!alreadyBroadcasted) {
            for (CallSession call : getCalls()) {
                call.eventsBroadcast = true;
            }

            errorTonePending = true;
            updateTones();
        }
    }


    /**
     * Add and track a call using the Pjsua API
     */
    public CallSession addCall(int slot, String sipRemoteUri, boolean incoming, String contactId) {
        // Builds the session with the shared handler and tone generator, then registers it under
        // its slot through trackCall.
        CallSession call = new CallSession(appContext,
                handler, toneGenerator, slot, sipRemoteUri, incoming, contactId);
        trackCall(call, slot, sipRemoteUri, incoming);
        return call;
    }

    public CallSession trackCall(CallSession call, int slot, String sipRemoteUri, boolean incoming) {
        boolean first = false;
        // Synchronizing on the map makes the size checks and the insert one step with respect to
        // other trackCall calls. The write lock still guards against concurrent getCall readers.
        synchronized(callMap) {
            // A duplicate slot is only logged; the put below replaces the existing session.
            if (callMap.keys().contains(slot)) {
                LOG.warnAll("new call in slot ", slot, " - but call already exists!");
            }

            LOG.infoAll("Track call with id ", slot, ", uri ", sipRemoteUri,
                  ", incoming ", incoming);
            // When exactly one call exists before the insert, its ID becomes pendingCallId. For
            // example, adding a call while call 3 is live sets pendingCallId to 3.
            if (callMap.size() == 1) {
                pendingCallId = ((CallSession) callMap.values().toArray()[0]).callId;
            }
            Lock writeLock = callMap.writeLock;
            writeLock.lock();
            try {
                callMap.map.put(slot, call);
            } finally {
                writeLock.unlock();
            }

            if (callMap.size() == 1) {
                first = true;
            }
        }
        // Video is allowed for the slot only if the SIP manager reports VoIP capability.
        appContext.getPjsua().setVideoAllowed(slot, appContext.getSipManager().isVoipCapable());

        // If this is the first call, update the audio state.
        if (first) {
            // The SIP manager's call state is entered only when the map goes from empty to one
            // entry.
            appContext.getSipManager().enterCall();
        }
        return call;
    }

    /**
     * Any important call state changes need to be declared here.
     *
     * @param updatedCallId The Pjsua call id
     * @param status        The new call state
     */
    public void onCallState(int updatedCallId, int status, int mediaStatus, int mediaFlags,
                            Bundle sipInfo) {
        LOG.infoAll("onCallState, id: ", updatedCallId,
              " state: ", status,
              " lastStatus: ", mediaStatus);

        // Guard us against stray callbacks
        CallSession call = getCall(updatedCallId);
        if (call == null) {
            return;
        }

        if (status == 5) {
            activeCallId = updatedCallId;
        }

        // The session applies the new state and reports whether it is final. The last argument
        // tells it whether it is the only tracked call.
        boolean isFinalState = call.onCallStateChanged(status,
                mediaStatus, mediaFlags, sipInfo, (getCallCount() == 1));
        // Heads-up is used while an incoming call exists and full-screen notifications are not
        // possible. The forced-start behaviour applies when the app may take the foreground and an
        // incoming call exists.
        final boolean useHeadsup = hasIncomingCall() &&
                                   !systemServices.canShowFullScreenNotification();
        final boolean useAndroid5Behaviour = systemServices.canStealForeground() &&
                                             hasIncomingCall();
        // Tones are left unchanged in heads-up mode.
        if (!useHeadsup) {
            updateTones();
        }
        // The refresh happens before any removal, so the screen reflects the new state even for a
        // call that is ending.
        refreshCallUi(-1, false, useHeadsup, useAndroid5Behaviour);

        // A finished call is removed under the write lock. pendingCallId is cleared if one call
        // remains, and the SIP manager leaves call mode if none remain. The second refresh passes
        // wasActive true so processRemainingCalls can promote a background call.
        if (isFinalState) {
            Lock writeLock = callMap.writeLock;
            writeLock.lock();
            try {
                callMap.map.remove(updatedCallId);
            } finally {
                writeLock.unlock();
            }
            if (getCallCount() == 1) {
                pendingCallId = -1;
            }
            pendingCalls.remove(call);
            if (getCallCount() == 0) {
                LOG.info("No remaining calls");
                appContext.getSipManager().exitCall();
            }
            refreshCallUi(-1, true, useHeadsup, false);
        }

        // Only a non-empty name that differs from the stored one updates remoteName and triggers
        // the identity-change broadcast, so repeated identical names are not re-broadcast.
        if (sipInfo != null &&
            sipInfo.getString("EXTRA_ID_INFO") != null &&
            sipInfo.getString("EXTRA_ID_INFO").length() > 0 &&
            !sipInfo.getString("EXTRA_ID_INFO").equals(call.remoteName)) {
            sipInfo.getString("EXTRA_ID_INFO");
            call.remoteName = sipInfo.getString("EXTRA_ID_INFO");
            // Make the UI display the new name
            CallEvent callEvent = CallEvent.EXTRA_REMOTE_IDENTITY_CHANGE;
            Intent intent = new Intent("NotifyPersistentCallEvent")
                                .putExtra("CallEvent", callEvent)
                                .putExtra("EXTRA_ID_INFO", sipInfo.getString("EXTRA_ID_INFO"));
            broadcaster.sendBroadcast(intent);
        }

        // Always ends with a notification update using the heads-up choice made above, keeping the
        // notifier's active call ID as it is.
        updateCallNotification(useHeadsup, updatedCallId, false);
    }

    /**
     * Update tones played to the user based on current call status.
     */
    public final void updateTones() {
        // Without the Android generator no tone is played, not even the native ringback, because
        // this check comes first.
        if (toneGenerator == null) {
            LOG.warn("No ToneGenerator.  Tones will not play.");
            return;
        }

        // Stop any ringback tone.
        if (getOrCreateTonegen() != null) {
            PjsTonegen pjsTonegen = tonegen;
            if (pjsTonegen.active) {
                PjsTonegen.nativePjsTonegenStopTone(pjsTonegen.peerHandle, pjsTonegen.nativeHandle);
                pjsTonegen.active = false;
            }
        }

        // A pending error tone wins over every other tone. It is consumed even when cell VoIP is
        // not allowed and nothing is played.
        if (errorTonePending) {
            if (KoinJavaComponent.get(PpsDataStore.class).isCellVoipAllowed()) {
                LOG.info("Play error tone");
                ringbackPlaying = true;
                toneGenerator.startTone(ToneGenerator.TONE_SUP_PIP);
            }
            errorTonePending = false;
        } else {

            // The remaining order is: silence while a call is pending incoming, the waiting tone,
            // the outgoing ringback unless media is already arriving, and otherwise stop.
            boolean isPendingIncoming = false;
            // Check if there's an incoming call - if there is, do not play a tone.
            for (CallSession call : getCalls()) {
                if (call.isPendingIncoming()) {
                    LOG.infoAll("Call with ID ", call.callId,
                          " currently is ringing");
                    isPendingIncoming = true;
                    break;
                }
            }

            if (isPendingIncoming) {
                LOG.info("A call is ringing - don't play tone");
                ringbackPlaying = false;
                toneGenerator.stopTone();
            } else {
                boolean isWaiting = false;
                for (CallSession call : getCalls()) {
                    if (call.m_Waiting) {
                        LOG.infoAll("Call with ID ", call.callId,
                              " currently waiting");
                        isWaiting = true;
                        break;
                    }
                }

                // The waiting tone also plays when there are active calls while a meeting is
                // waiting, even if no call is marked waiting.
                if (isWaiting || (hasCalls() && meetingWaiting)) {
                    LOG.info("Play waiting ringback tone");
                    ringbackPlaying = true;
                    toneGenerator.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
                } else {
                    boolean isOutgoingUnanswered = false;
                    for (CallSession call : getCalls()) {
                        if (call.getRinging()) {
                            LOG.infoAll("Call with ID ", call.callId,
                                    " currently outgoing unanswered");
                            isOutgoingUnanswered = true;
                            break;
                        }
                    }

                    if (isOutgoingUnanswered) {
                        boolean hasIncomingMedia = false;
                        for (CallSession call : getCalls()) {
                            if (call.hasIncomingMedia) {
                                LOG.infoAll("Call with ID ", call.callId,
                                        " currently has incoming media");
                                hasIncomingMedia = true;
                                break;
                            }
                        }

                        // Incoming media on any call suppresses ringback, since the far end is
                        // then supplying its own audio.
                        if (!hasIncomingMedia) {
                            LOG.info("Play ringing ringback tone");
                            if (getOrCreateTonegen() != null) {
                                PjsTonegen pjsTonegen = tonegen;
                                // The native ringback uses the country code chosen at creation. If
                                // no native generator exists, the Android US ringback tone is used
                                // instead.
                                PjsTonegen.nativePjsTonegenStartTone(pjsTonegen.flags,
                                        pjsTonegen.peerHandle, pjsTonegen.nativeHandle, 1);
                                pjsTonegen.active = true;
                            } else {
                                LOG.warn("No PJSIP tonegen object - default to Android US ringback");
                                ringbackPlaying = true;
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK);
                            }
                            // Returning here skips the stopTone call below, which would otherwise
                            // silence the ringback just started.
                            return;
                        }
                    }

                    // Clearing ringbackPlaying and stopping the generator happen whether or not a
                    // tone was playing.
                    if (ringbackPlaying) {
                        LOG.info("Stop any ringback tone");
                    }
                    ringbackPlaying = false;
                    toneGenerator.stopTone();
                }
            }
        }
    }

    /**
     * Report a new call as ringing, and set it waiting if there are other calls.
     */
    public final void setCallWaiting(CallSession call) {
        // The call is first answered with status 180. It is marked waiting only when another call
        // is also tracked.
        int callId = call.callId;
        appContext.getPjsua().answerCallWrapper(callId, 180, null);
        if (getCallCount() > 1) {
            LOG.info("More than one call - set new call as waiting");
            call.setWaiting(true);
        }
        // A synthetic onCallState with state 2, media status 180 and media flags -1 drives the
        // usual tone, screen and notification updates for this call.
        onCallState(callId, 2, 180, -1, null);
    }

    /**
     * Enable or disable the component that accepts call intents.
     */
    public final void setCallIntentsEnabled(boolean enabled) {
        // DONT_KILL_APP keeps the app process running while the component's enabled state changes.
        LOG.infoAll(enabled ? "Allow" : "Disallow", " call intents to be accepted by the app");
        appContext.getApplicationContext().getPackageManager()
                .setComponentEnabledSetting(new ComponentName("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241",
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MainActivityTel"),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Switch to the given call, either hanging up or holding the other calls.
     *
     * @param id The call to switch to
     * @param dropOthers Hang up the other calls rather than holding them
     * @param forceStartTopActivity Should the top activity be started
     */
    public void switchToCall(int id, boolean dropOthers, boolean forceStartTopActivity) {
        // Does nothing unless the target is tracked and in progress.
        LOG.infoAll("switch to call ", id);
        CallSession call = getCall(id);
        if (call != null && call.isInProgress()) {
            // With dropOthers, every other call is hung up through the engine. Otherwise
            // unanswered calls are left alone, user-held calls become HELD_USER_BACKGROUND so
            // their hold can be restored later, and all other calls become HELD_VOIP.
            for (CallSession otherCall : getCalls()) {
                if (otherCall == call) {
                    continue;
                }
                if (dropOthers) {
                    appContext.getPjsua().hangupCall(otherCall.callId);
                    continue;
                }
                if (otherCall.isIncomingSetup()) {
                    LOG.infoAll("Call ", otherCall.callId, " is unanswered, so not putting it on hold.");
                    continue;
                }
                if (otherCall.holdState == CallHoldState.HELD_USER) {
                    otherCall.setHoldState(CallHoldState.HELD_USER_BACKGROUND);
                    continue;
                }
                otherCall.setHoldState(CallHoldState.HELD_VOIP);
            }
            // An unanswered target is answered only with the microphone permission granted.
            // Without it, the screen receives ANSWER_ON_PERMISSION_GRANTED instead. The waiting
            // flag is cleared either way before the refresh.
            if (call.isIncomingSetup()) {
                LOG.infoAll("Answer switched call: ", call.callId, ". Force start activity? ",
                            forceStartTopActivity);
                Bundle extras = new Bundle();
                if (permissionChecker.isGroupGranted(AppPermission.MICROPHONE)) {
                    call.m_PJSIP.answerCall(call.callId, null);
                } else {
                    LOG.infoAll("Not answering ", call.callId, " as we don't have microphone permission");
                    extras.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ANSWER_ON_PERMISSION_GRANTED",
                            true);
                }
                call.setWaiting(false);
                refreshCallUiWithBundle(-1, false, false, forceStartTopActivity, extras);
            } else if (call.holdState == CallHoldState.HELD_USER_BACKGROUND) {
                call.setHoldState(CallHoldState.HELD_USER);
                refreshCallUi(-1, false, false, forceStartTopActivity);
            } else if (call.holdState == CallHoldState.HELD_VOIP) {
                call.setHoldState(CallHoldState.ACTIVE);
                refreshCallUi(-1, false, false, forceStartTopActivity);
            }
        }
    }

    /**
     * Marks every call with CPU_BOUND, and reports it to analytics, unless some call has local or
     * remote video.
     */
    public class CpuBoundReceiver extends LocalReceiver {
        public CpuBoundReceiver() {
            super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.CPU_BOUND");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInVideoCall = false;
            for (CallSession call : getCalls()) {
                final boolean isLocalVideo = call.localVideo;
                // Remote video is detected as media flags equal to 1, the same test used for
                // REMOTE_VIDEO in the screen intent.
                boolean isRemoteVideo = call.m_MediaFlags == 1;

                if (isLocalVideo || isRemoteVideo) {
                    // Calls with video are not marked as CPU bound
                    LOG.infoAll("Call with ID ", call.callId,
                          " currently has video");
                    isInVideoCall = true;
                    break;
                }
            }
            if (isInVideoCall) {
                LOG.info("CPU bound broadcast while video call is in progress");
            } else {
                // Checking the action guards against intents other than the one registered for.
                if (action.equals(intent.getAction())) {
                    LOG.info("CPU bound broadcast received - marking call as CPU bound");
                    markAllCallsWithEvent(CallEvent.CPU_BOUND, "Call CPU bound");
                }
            }
        }
    }

    /**
     * Records, per call, whether local video is on, and tells the engine to enable or disable that
     * call's video.
     */
    public class VideoEnabledReceiver extends LocalReceiver {
        public VideoEnabledReceiver() {
            super("video_enabled");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (action.equals(intent.getAction())) {
                // Without CALL_ID the lookup uses -1 and, finding no call, does nothing.
                int id = intent.getIntExtra("CALL_ID", -1);
                CallSession call = getCall(id);
                if (call != null) {
                    boolean isEnabled = intent.getBooleanExtra("is_video_enabled", false);
                    LOG.infoAll("Received broadcast that local video have been ",
                                                isEnabled ? "started " : "stopped ",
                                                "on call with ID ", id);
                    // localVideo is what CpuBoundReceiver reads to skip CPU-bound marking during
                    // video calls.
                    call.localVideo = isEnabled;
                    // The engine sends the call's video, or stops it, as the screen asks.
                    appContext.getPjsua().setCallVideoEnabled(id, isEnabled);
                }
            }
        }
    }
}
