/*
 * Drives the in-call button panel of an InCallActivity. bindViews looks up the row, button and
 * container views, wires the audio route, meeting, mute and speaker click handlers, and then does
 * a first layout pass. updateButtonStates is the single refresh path, and setCallState,
 * setTransferState and setUpliftState each store a value and then call it. A refresh reads feature
 * flags from a Koin-resolved CosFeatureGate, picks the visible buttons, packs them into two rows,
 * switches to the meeting or held-call layout, and sets enablement, checked state and
 * accessibility text. Activity fields such as heldCallId, mergedCallId and activeCall are read
 * only during a refresh.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.cysadex.call.frontend.InVideoCallActivity;
import com.cysadex.call.frontend.TwoStateButton;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;

/**
 * Implements KoinComponent so that getKoin hands back the global Koin instance, from which the
 * lazy providers resolve their services out of the root scope.
 */
public final class InCallButtonController implements KoinComponent {

    /**
     * Only ACTIVE and DOWN are tested here. DOWN dims and disables mute, speaker, route and
     * keypad, and most other buttons are enabled only while ACTIVE.
     */
    public enum CallState {
        INITIAL,
        CONNECTING,
        EARLY,
        ACTIVE,
        DOWN
    }
    /**
     * STARTED keeps the switch button disabled until the state returns to NONE.
     */
    public enum TransferState {
        NONE,
        STARTED
    }
    /**
     * Only STARTED affects the buttons: it disables the video button, while NONE and DONE leave
     * that to the other checks.
     */
    public enum UpliftState {
        NONE,
        STARTED,
        DONE
    }

    public static final TaggedLogger LOG = new TaggedLogger(InCallButtonController.class);

    public final InCallActivity activity;
    /**
     * Fixed at construction by the activity's class. When true, it hides the hold, favourites,
     * add/transfer and video buttons.
     */
    public boolean isInVideoCall;

    public LinearLayout topRow;
    public LinearLayout bottomRow;
    public Button switchButton;
    public Button videoButton;
    public Button keypadButton;
    public TwoStateButton muteButton;
    public Button audioRouteButton;
    public TwoStateButton speakerButton;
    public TwoStateButton holdButton;
    public Button addTransferButton;
    public Button meetingButton;
    public Button crmButton;
    public Button moreButton;
    public TwoStateButton favouritesButton;

    public View contactAvatarsAndSwapButtonContainer;
    public FrameLayout swapCallWrapper;
    public TextView onHoldText;
    public View mergeTransferCallsCompleteContainer;
    public TextView completeTransferButton;
    public TextView mergeCallsButton;
    public View contactInfoContainer;

    public View dummyView; // Shown in place of the button rows in meeting mode

    /**
     * INITIAL is neither ACTIVE nor DOWN. The first refresh therefore keeps mute, speaker, route
     * and keypad usable but dims the buttons that need an active call.
     */
    public CallState callState = CallState.INITIAL;
    public TransferState transferState = TransferState.NONE;
    public UpliftState upliftState = UpliftState.NONE;
    /** Set by the audio screen while the DTMF keypad shows. */
    public boolean keypadShowing;

    // Settings cached on each update
    public boolean canMerge;
    public boolean canAddTransfer;
    public boolean canHold;
    public boolean canSwitchAudio;
    public boolean canMeeting;
    public boolean pushEnabled;
    public boolean canVideo;
    /**
     * canCrm is rewritten only when the activity has an accountInterface. Otherwise it keeps the
     * value from an earlier refresh, which starts out false.
     */
    public boolean canCrm;
    
    public InCallButtonController(InCallActivity activity) {
        this.activity = activity;
        isInVideoCall = activity instanceof InVideoCallActivity;
    }

    /**
     * Resolved from the Koin root scope on the first getValue, with synchronized initialisation,
     * so every later call returns the same instance.
     */
    public final Lazy<BrandingUtils> callServiceProvider = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> (BrandingUtils) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));

    /**
     * Only hasTelephonyFeature is used from this service, as part of the canSwitchAudio flag.
     */
    public final Lazy<NativeCellCaller> imServiceProvider = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> (NativeCellCaller) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NativeCellCaller.class), null, null));

    public final BrandingUtils getCallService() {
        return callServiceProvider.getValue();
    }

    /**
     * When true, a refresh hides both button rows and shows dummyView in their place. It overrides
     * the held-call layout.
     */
    public boolean inMeetingMode = false;

    public final boolean isNotDown() {
        return callState != CallState.DOWN;
    }

    /**
     * Sets the button's visibility and appends it to l only when shown, so the list order is the
     * on-screen order. A null button is skipped entirely and takes no slot.
     */
    public final void addVisibleButton(List<TextView> l, TextView button, boolean show) {
        if (button != null) {
            button.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                l.add(button);
            }
        }
    }

    public final TwoStateButton getFavouritesButton() {
        return favouritesButton;
    }

    /**
     * Must run before any of the state setters, because updateButtonStates dereferences topRow,
     * bottomRow and the container views that are assigned here.
     */
    public final void bindViews() {
        topRow = activity.findViewById(R.id.topButtonRow);
        bottomRow = activity.findViewById(R.id.bottomButtonRow);
        contactAvatarsAndSwapButtonContainer = activity.findViewById(R.id.contact_avatars_and_swap_button_container);

        switchButton = activity.findViewById(R.id.switchButton);
        videoButton = activity.findViewById(R.id.videoButton);
        keypadButton = activity.findViewById(R.id.keypadButton);
        muteButton = activity.findViewById(R.id.muteButton);
        audioRouteButton = activity.findViewById(R.id.audioRouteButton);
        speakerButton = activity.findViewById(R.id.speakerButton);
        holdButton = activity.findViewById(R.id.holdButton);
        addTransferButton = activity.findViewById(R.id.addTransferButton);
        meetingButton = activity.findViewById(R.id.meetingButton);
        crmButton = activity.findViewById(R.id.crmButton);
        moreButton = activity.findViewById(R.id.moreButton);
        favouritesButton = activity.findViewById(R.id.favoritesButton);

        swapCallWrapper = activity.findViewById(R.id.swap_calls_wrapper);
        onHoldText = activity.findViewById(R.id.on_hold_text);
        mergeTransferCallsCompleteContainer =  activity.findViewById(R.id.merge_transfer_buttons_container);
        dummyView = activity.findViewById(R.id.in_call_dummy_view);
        completeTransferButton = activity.findViewById(R.id.completeTransferButton);
        mergeCallsButton = activity.findViewById(R.id.mergeCallsButton);
        contactInfoContainer = activity.findViewById(R.id.contact_info_container);

        // Opens a single-choice dialog of the audio_routes array. AudioRouteClickListener receives
        // the chosen index and applies it through the activity.
        audioRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InCallActivity.LOG.logUser("Audio Route clicked");
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.dialogRadioButtons));

                // Pre-select the route currently in use
                int checkedItem = 0;
                // With no current route, checkedItem stays 0 and the first entry is preselected.
                AudioRoute currentRoute = activity.getAudioRouteManager().currentRoute;
                if (currentRoute != null) {
                    // The route's enum ordinal is used directly as the list index, so ordinals 0
                    // to 2 must line up with the entries of audio_routes. A route with ordinal 3
                    // or higher throws instead of picking an entry.
                    switch (currentRoute.ordinal()) {
                        case 0:
                            checkedItem = 0;
                            break;
                        case 1:
                            checkedItem = 1;
                            break;
                        case 2:
                            checkedItem = 2;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }

                // The Cancel button only dismisses the dialog; the route changes only through the
                // radio-item listener.
                Dialog dialog = builder
                        .setTitle(R.string.audio_route)
                        .setSingleChoiceItems(R.array.audio_routes, checkedItem, new AudioRouteClickListener(activity))
                        .setNegativeButton(R.string.global_Cancel, CancelDialogListener.INSTANCE)
                        .create();
                dialog.show();
            }
        });
        // Checks each condition for uplifting the call into a meeting in turn and stops at the
        // first one that fails, logging a warning and usually showing a toast. No meeting is
        // started unless all of them pass.
        meetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaggedLogger log = InCallActivity.LOG;
                log.logUser("Clicked 'Uplift to Meeting'");
                if (activity.meetingInterface == null) {
                    log.warn("Unable to uplift as meeting interface is null");
                    activity.toaster.showToastById(R.string.call_uplift_failed_no_sdk);
                } else {
                    // elapsedRealtime counts from boot and is not affected by wall-clock changes.
                    // An upliftStartTime of 0 or less means no uplift is recorded, so the time
                    // window is ignored.
                    long now = SystemClock.elapsedRealtime();
                    long upliftStartTime = activity.upliftStartTime;
                    // An uplift started within the last five minutes counts as still in progress
                    if (now < 300000L + upliftStartTime && upliftStartTime > 0L) {
                        log.warn("Ignoring uplift as uplift already in progress since " + activity.upliftStartTime);
                    } else if (!((ImHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null)).isConnected()) {
                        log.warn("Can't uplift as not signed into IM");
                        activity.toaster.showToastById(R.string.call_uplift_failed_sign_in);
                    } else if (activity.imAddress == null) {
                        log.warn("Can't uplift as no IM address");
                        activity.toaster.showToastById(R.string.call_uplift_failed_im_contact);
                    } else {
                        ContactsRepository contactsRepository = (ContactsRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ContactsRepository.class), null, null);
                        // Presence is looked up by the IM address. Both a missing presence entry
                        // and a missing address give the same toast.
                        PresenceState presence = contactsRepository.getPresence(activity.imAddress);
                        if (presence == null) {
                            log.warn("Can't uplift as no presence for " + activity.imAddress);
                            activity.toaster.showToastById(R.string.call_uplift_failed_im_contact);
                        } else if (!presence.isOnline()) {
                            log.warn("Can't uplift as contact (" + activity.imAddress + ") is not online");
                            String contactName = activity.contactName;
                            // A null contact name is formatted as an empty string so the format
                            // call never receives null.
                            activity.toaster.showFormattedToast(R.string.call_uplift_failed_contact_offline, contactName == null ? "" : contactName);
                        } else if (activity.heldCallId != -1) {
                            log.warn("Can't uplift as there is a held call");
                            activity.toaster.showToastById(R.string.call_uplift_failed_held_call);
                        } else if (activity.mergedCallId != -1) {
                            log.warn("Can't uplift as there is a merged call");
                            activity.toaster.showToastById(R.string.call_uplift_failed_merged_call);
                        } else {
                            // Throws NullPointerException if the system returns no
                            // KeyguardManager.
                            KeyguardManager keyguardManager = Objects.requireNonNull(activity.getSystemService(KeyguardManager.class));
                            // KeyguardUtils receives two MeetingCreationTask instances built with
                            // 0 and 1. Meeting creation is then left to it and runs once the
                            // device is unlocked.
                            KeyguardUtils.runWhenUnlocked(keyguardManager, activity, new MeetingCreationTask(0, activity), new MeetingCreationTask(1, activity));
                        }
                    }
                }
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onMuteClicked(view);
            }
        });
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onSpeakerClicked(view);
            }
        });

        // Forces the lazy BrandingUtils lookup. It fails here with NullPointerException if the
        // lookup yields null, and the returned value is not otherwise used.
        Objects.requireNonNull(getCallService());

        // This first refresh lays out the rows from the initial INITIAL, NONE and NONE states.
        updateButtonStates();
    }

    public final boolean isActive() {
        return callState == CallState.ACTIVE;
    }

    public final boolean hasHeldCall() {
        return activity.heldCallId != -1;
    }

    public final boolean hasMergedCall() {
        return activity.mergedCallId != -1;
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * Does nothing for null or non-visible buttons, so it must run after addVisibleButton has
     * settled visibility. The two flags are separate, so a button can look dimmed yet still accept
     * touches.
     */
    public final void updateButtonAppearance(@Nullable TextView button, boolean enableIconAndText, boolean enableTouch) {
        if (button != null && button.getVisibility() == View.VISIBLE) {
            boolean changed = false;

            // Drawable alpha runs from 0 to 255. Enabled icons are fully opaque, and disabled ones
            // drop to 150, which leaves them partly transparent.
            int alpha = enableIconAndText ? 255 : 150;
            for (Drawable d: button.getCompoundDrawables()) {
                if (d != null && d.getAlpha() != alpha) {
                    d.setAlpha(alpha);
                    changed = true;
                }
            }

            // changed is set only when an alpha or the enabled flag actually differs, so repeated
            // refreshes with the same state produce no log line.
            if (button.isEnabled() != enableTouch) {
                button.setEnabled(enableTouch);
                changed = true;
            }
            if (changed) {
                LOG.info(new StringBuilder("Set ")
                        .append(activity.getResources().getResourceEntryName(button.getId()))
                        .append(' ')
                        .append("button visually:")
                        .append(enableIconAndText ? "enabled" : "disabled")
                        .append(' ')
                        .append("touch:")
                        .append(!enableTouch ? "disabled" : "enabled")
                        .toString());
            }
        }
    }

    /**
     * Each setter overwrites its state and refreshes immediately. Calling one before bindViews
     * therefore fails on the null row views.
     */
    public final void setCallState(@NonNull CallState state) {
        this.callState = state;

        updateButtonStates();
    }

    public final void setTransferState(TransferState transferState) {
        this.transferState = transferState;
        updateButtonStates();
    }

    public final void setUpliftState(UpliftState upliftState) {
        this.upliftState = upliftState;
        updateButtonStates();
    }

    /**
     * Enables/disables/hides the buttons based on current call state.
     */
    public final void updateButtonStates() {
        LOG.info(new StringBuilder("Update button states, call state: ")
                .append(callState)
                .toString());

        // The gate is fetched fresh on every refresh, so flag changes take effect on the next
        // update.
        CosFeatureGate cosFeatureGate = (CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null);

        canMerge = cosFeatureGate.isCallRecordingAllowed();
        canAddTransfer = cosFeatureGate.isMultiLineEnabled();
        canHold = cosFeatureGate.getCosSettings().cos.isCallHoldAllowed;
        canSwitchAudio = imServiceProvider.getValue().hasTelephonyFeature() && cosFeatureGate.isHdVoiceEnabled();
        // canMeeting is true only when both of these gate checks pass.
        canMeeting = cosFeatureGate.isEmergencyAllowed() && cosFeatureGate.isCellularOnlyAllowed();
        pushEnabled = cosFeatureGate.isPushEnabled();
        canVideo = cosFeatureGate.isVideoCallingEnabled();
        if (activity.accountInterface != null) {
            canCrm = activity.accountInterface.hasCrmServices();
        }

        //Buttons
        List<TextView> buttons = new ArrayList<>();
        // Bluetooth decides whether the plain speaker toggle or the route chooser is offered.
        // Exactly one of the two goes into the list.
        boolean isBluetoothOn = activity.getAudioRouteManager().bluetoothReceiver.isBluetoothEnabled();

        addVisibleButton(buttons, muteButton, true);
        addVisibleButton(buttons, keypadButton, true);
        addVisibleButton(buttons, speakerButton, !isBluetoothOn); // Overlaps with route button
        addVisibleButton(buttons, audioRouteButton, isBluetoothOn); // Overlaps with speaker button

        // Hold needs the feature allowed, no merged call and an audio-only call.
        addVisibleButton(buttons, holdButton, canHold && !hasMergedCall()  && !isInVideoCall);
        boolean showFavourites;
        // Favourites is offered only outside video calls. On that branch the call service is also
        // resolved, and a null result throws.
        if (!isInVideoCall) {
            Objects.requireNonNull(getCallService());
            showFavourites = true;
        } else {
            showFavourites = false;
        }
        addVisibleButton(buttons, favouritesButton, showFavourites);
        // Add/transfer shows when any of the transfer, merge or hold flags is set and there is no
        // held call, no merged call and no video call.
        addVisibleButton(buttons, addTransferButton, !hasHeldCall() && (canAddTransfer || canMerge || canHold) && !hasMergedCall() && !isInVideoCall);
        addVisibleButton(buttons, meetingButton, canMeeting && !hasMergedCall());

        addVisibleButton(buttons, videoButton, canVideo && !isInVideoCall);
        addVisibleButton(buttons, switchButton, pushEnabled || canSwitchAudio);
        addVisibleButton(buttons, crmButton, canCrm);

        // With 8 buttons all of them fit. With 9 or more, the list is cut from the end down to 7
        // and the more button becomes the 8th. For example, 10 candidates leave the first 7 shown,
        // the last 3 set to GONE, and then more.
        if (buttons.size() > 8) {
            // Hide the buttons beyond the seventh and show the "more" button instead
            while (buttons.size() > 7) {
                TextView button = buttons.get(buttons.size() - 1);
                button.setVisibility(View.GONE);
                buttons.remove(buttons.size() - 1);
            }
            addVisibleButton(buttons, moreButton, true);
        } else {
            addVisibleButton(buttons, moreButton, false);
        }

        // Collect the buttons currently laid out in the rows
        List<TextView> oldButtons = new ArrayList<>();
        // A hidden row contributes nothing, so after meeting mode has hidden both rows the old
        // list is empty and the next refresh rebuilds the rows.
        if (topRow.getVisibility() == View.VISIBLE) {
            for (int index = 0; index < topRow.getChildCount(); index++) {
                View child = topRow.getChildAt(index);
                if (child instanceof TextView) {
                    oldButtons.add((TextView) child);
                }
            }
        }
        if (bottomRow.getVisibility() == View.VISIBLE) {
            for (int index = 0; index < bottomRow.getChildCount(); index++) {
                View child = bottomRow.getChildAt(index);
                if (child instanceof TextView) {
                    oldButtons.add((TextView) child);
                }
            }
        }

        // Rows are compared by their label text in order rather than by view identity, so an
        // unchanged label sequence skips the rebuild.
        List<String> oldButtonTexts = new ArrayList<>(oldButtons.size());
        for (TextView b : oldButtons) {
            oldButtonTexts.add(b.getText().toString());
        }
        List<String> newButtonTexts = new ArrayList<>(buttons.size());
        for (TextView b : buttons) {
            newButtonTexts.add(b.getText().toString());
        }

        if (!oldButtonTexts.equals(newButtonTexts)) {
            final int BUTTONS_PER_ROW_MAX = 4;
            final int BUTTONS_PER_ROW_MIN = 3;
            // Rearrange the buttons into rows

            final int COLS; // How many columns to display in the top row
            // Five or six buttons split three on top and the rest below; any other count fills
            // four on top first. For example, 5 gives 3+2, 6 gives 3+3, 7 gives 4+3, 8 gives 4+4,
            // and 3 gives 3 with the bottom row hidden.
            if (buttons.size() > BUTTONS_PER_ROW_MAX && buttons.size() <= 2 * BUTTONS_PER_ROW_MIN) {
                COLS = BUTTONS_PER_ROW_MIN;
            } else {
                COLS = BUTTONS_PER_ROW_MAX;
            }


            // Both rows are cleared before refilling, so each button view has at most one parent
            // when addView runs.
            topRow.removeAllViews();
            bottomRow.removeAllViews();

            int i = 0;
            for (TextView button : buttons) {
                if (i < COLS) {
                    topRow.addView(button);
                } else {
                    bottomRow.addView(button);
                }
                i++;
            }
            topRow.setVisibility(View.VISIBLE);
            // The bottom row is shown only when the count exceeds four, and in that case the
            // buttons beyond COLS fill it.
            bottomRow.setVisibility(buttons.size() > BUTTONS_PER_ROW_MAX ? View.VISIBLE : View.GONE);
        } else {
            LOG.info("The buttons to display are the same as before so don't need to re-arrange them");
        }

        // Reset visibility of views which can then be shown below
        mergeTransferCallsCompleteContainer.setVisibility(View.GONE);
        swapCallWrapper.setVisibility(View.GONE);
        onHoldText.setVisibility(View.GONE);
        dummyView.setVisibility(View.GONE);
        contactInfoContainer.setVisibility(View.VISIBLE);
        contactAvatarsAndSwapButtonContainer.setVisibility(View.VISIBLE);

        // Show the meeting or swap-call layout when applicable
        if (inMeetingMode) {
            // In meeting mode, contactInfoContainer goes INVISIBLE rather than GONE, so it keeps
            // its space while the avatars and swap container are removed.
            bottomRow.setVisibility(View.GONE);

            topRow.setVisibility(View.GONE);
            dummyView.setVisibility(View.VISIBLE);
            contactInfoContainer.setVisibility(View.INVISIBLE);
            contactAvatarsAndSwapButtonContainer.setVisibility(View.GONE);
        } else if (activity.isSwappingCalls || hasHeldCall()) {
            Objects.requireNonNull(getCallService());
            bottomRow.setVisibility(View.GONE);
            mergeTransferCallsCompleteContainer.setVisibility(View.VISIBLE);
            swapCallWrapper.setVisibility(View.VISIBLE);
            onHoldText.setVisibility(View.VISIBLE);
        }

        // Set button appearances
        updateButtonAppearance(muteButton,  isNotDown(), isNotDown());
        updateButtonAppearance(speakerButton,  isNotDown(), isNotDown());
        updateButtonAppearance(audioRouteButton,  isNotDown(), isNotDown());
        // The keypad also dims while the active call is on hold, even though the call is not DOWN.
        boolean keypadEnabled = isNotDown() && !(activity.activeCall != null && activity.activeCall.isOnHold());
        updateButtonAppearance(keypadButton, keypadEnabled, keypadEnabled);

        // Hold is enabled only on an ACTIVE call with no merged call.
        boolean holdEnabled = isActive() && !hasMergedCall();
        updateButtonAppearance(holdButton, holdEnabled, holdEnabled);
        updateButtonAppearance(moreButton, isActive(), isActive());
        updateButtonAppearance(favouritesButton, isActive(), isActive());
        boolean addTransferEnabled = isActive() && !hasHeldCall() && !hasMergedCall();
        updateButtonAppearance(addTransferButton, addTransferEnabled, addTransferEnabled);
        // Complete transfer and merge share one rule: the call is ACTIVE and the activity is
        // swapping calls.
        boolean completeTransferEnabled = isActive() && activity.isSwappingCalls;
        updateButtonAppearance(completeTransferButton, completeTransferEnabled, completeTransferEnabled);
        boolean mergeCallsEnabled = isActive() && activity.isSwappingCalls;
        updateButtonAppearance(mergeCallsButton, mergeCallsEnabled, mergeCallsEnabled);

        // Handle buttons with overlays
        boolean switchIsEnabled = transferState != TransferState.STARTED && !hasHeldCall() && !hasMergedCall() && isActive() && (
                (activity.accountCallsInfo != null && activity.accountCallsInfo.callStatus != null) ||
                        activity.hasSwitchableCall());
        // The visible flag is passed as the touch flag. Because of this, the switch button stays
        // clickable but dimmed when more than one account call is counted or a call is held, even
        // though the switch itself is not enabled.
        boolean switchIsVisible = switchIsEnabled
                || (activity.accountCallsInfo != null && activity.accountCallsInfo.callCount > 1)
                || hasHeldCall();
        updateButtonAppearance(switchButton, switchIsEnabled, switchIsVisible);

        // Video is enabled only on an ACTIVE call with no uplift in progress, no merged or held
        // call, and video not blocked. A held or merged call leaves it dimmed but touchable.
        boolean videoIsEnabled = upliftState != UpliftState.STARTED && !hasMergedCall() && !activity.isVideoBlocked && !hasHeldCall() && isActive();
        boolean videoIsVisible = videoIsEnabled || hasHeldCall() || hasMergedCall();
        updateButtonAppearance(videoButton, videoIsEnabled, videoIsVisible);

        // Meeting needs an ACTIVE call or a video call, an IM address, a connected IM session and
        // no held call. Touch follows only the first of those conditions.
        boolean meetingIsEnabled = (isInVideoCall || isActive()) && activity.imAddress != null
                && ((ImHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null)).isConnected()
                && !hasHeldCall();
        updateButtonAppearance(meetingButton, meetingIsEnabled, (isInVideoCall || isActive()));

        // CRM follows the same pattern as video: when a held or merged call blocks it, the button
        // stays touchable but dimmed.
        boolean crmEnabled = !hasMergedCall() && !hasHeldCall() && isActive();
        boolean crmVisible = crmEnabled || hasHeldCall() || hasMergedCall();
        updateButtonAppearance(crmButton, crmEnabled, crmVisible);

        // Set button checked states
        muteButton.setChecked(activity.activeCall != null && activity.activeCall.isMuted());
        // The speaker toggle mirrors the system AudioManager rather than any state stored in this
        // class.
        speakerButton.setChecked(activity.getAudioRouteManager().audioManager.isSpeakerphoneOn());
        holdButton.setChecked(activity.activeCall != null && activity.activeCall.isOnHold());

        // Set accessibility descriptions
        muteButton.setContentDescription(activity.getString(
                muteButton.isChecked() ? R.string.in_call_unmute_button_contdesc : R.string.in_call_mute_button_contdesc));
        // Each content description is chosen from the checked state set just above, so the
        // checked-state updates must run before these lines.
        speakerButton.setContentDescription(activity.getString(
                speakerButton.isChecked() ? R.string.in_call_speaker_off_button_contdesc : R.string.in_call_speaker_on_button_contdesc));
        holdButton.setContentDescription(activity.getString(
                holdButton.isChecked() ? R.string.in_call_unhold_button_contdesc : R.string.in_call_hold_button_contdesc));
    }

}
