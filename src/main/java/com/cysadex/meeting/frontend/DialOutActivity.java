/*
 * Lets the user dial a phone number out into a meeting and follow that call's progress. onCreate
 * registers a broadcast receiver, reads the meeting id and wires the fields. onServiceConnected
 * then gets the meeting controller and either finishes or restores any dial-out already in
 * progress. Clicking dial formats the number to E.164 and asks the controller to call it. Each
 * dial-out state broadcast for this meeting goes through updateDialOutState, which locks or
 * unlocks the inputs and swaps the dial and cancel buttons. The click and back handlers rely on
 * mMeetingInterface, which is set only in onServiceConnected.
 */
package com.cysadex.meeting.frontend;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.contacts.frontend.ChooseContactNumberActivity;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import max.AnalyticsTracker;
import max.AppServiceBindingActivity;
import max.BrandingUtils;
import max.DialOutStatus;
import max.DialOutTarget;
import max.ContactPicker;
import max.ImRecipient;
import max.MeetingController;
import max.PhoneNumberFormatter;
import max.ReceiverHandle;
import max.ServiceBinderInterface;
import max.TaggedLogger;
import max.TextWatchers;

import us.zoom.sdk.MeetingStatus;

/**
 * The activity for landline dial-out.
 */
public class DialOutActivity extends AppServiceBindingActivity
{
    /**
     * Static, so the nested static DialOutBackListener can log through it without holding an outer
     * instance.
     */
    public static final TaggedLogger LOG = new TaggedLogger(DialOutActivity.class);

    public final BrandingUtils mBrandingUtils;

    /**
     * Null until onServiceConnected runs; it is cleared nowhere in this class.
     */
    public MeetingController mMeetingInterface;

    /**
     * Taken from the launching intent's "meeting id" extra; used both to filter dial-out
     * broadcasts and to address every controller call.
     */
    public String mMeetingId;

    public AutoCompleteTextView mNumberField;
    public Button mDialOutButton;
    public Button mCancelButton;
    public ImageButton mContactPickerButton;
    public TextView mStatusText;
    public EditText mDisplayNameField;
    public MaxToolbar mToolbar;

    /**
     * Dependencies are resolved from Koin at construction, before onCreate runs.
     */
    public DialOutActivity()
    {
        PhoneNumberFormatter phoneNumberFormatter = KoinJavaComponent.get(PhoneNumberFormatter.class);
        mBrandingUtils = KoinJavaComponent.get(BrandingUtils.class);
    }

    /**
     * Receiver for updates relating to dial-out attempts and meetings.
     */
    public final ReceiverHandle mBroadcastReceiver = new ReceiverHandle()
    {
        @Override
        public IntentFilter getIntentFilter()
        {
            // Matches exactly the two actions that onReceive distinguishes.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.DIAL_OUT_STATE_CHANGE");
            filter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE");
            return filter;
        }

        @Override
        public void onReceive(Context aContext, Intent aIntent)
        {
            // Calling equals on mMeetingId means a broadcast with no meeting id extra, or another
            // meeting's id, fails this test; it then also fails the else-if action check and is
            // ignored.
            if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.DIAL_OUT_STATE_CHANGE".equals(aIntent.getAction()) &&
                mMeetingId.equals(aIntent.getStringExtra("meeting id")))
            {
                DialOutStatus state = (DialOutStatus) aIntent.getSerializableExtra("dial-out state");
                LOG.infoAll("Received dial-out state change broadcast, state: ", state);
                updateDialOutState(state);
                setResultCode(0);
            }
            else if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE".equals(aIntent.getAction()))
            {
                MeetingStatus meetingSate = (MeetingStatus) aIntent.getSerializableExtra("meeting state");
                // Only the idle meeting state ends the screen; every other meeting state is
                // ignored.
                if (MeetingStatus.MEETING_STATUS_IDLE == meetingSate)
                {
                    LOG.info("Finishing activity since meeting has ended onReceive");
                    // InviteMeetingParticipantsActivity.onActivityResult treats RESULT_FIRST_USER
                    // as the meeting having ended and finishes as well.
                    DialOutActivity.this.setResult(RESULT_FIRST_USER);
                    DialOutActivity.this.finish();
                }
            }
        }
    };

    /**
     * Called to create the activity, setting up the UI.
     */
    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);
        // Paired with the unregister in onDestroy, so the receiver lives for the whole activity.
        mBroadcastReceiver.register(this);

        Intent intent = getIntent();

        mMeetingId = intent.getStringExtra("meeting id");

        setContentView(R.layout.dial_out_activity);
        mToolbar = findViewById(R.id.dial_out_toolbar);
        mStatusText = findViewById(R.id.status_text);
        mNumberField =  findViewById(R.id.number_field);
        mContactPickerButton = findViewById(R.id.contact_picker);
        mDisplayNameField = findViewById(R.id.display_name_field);
        // Both fields share one watcher, so editing either one re-checks the rule that enables the
        // dial button.
        mNumberField.addTextChangedListener(mTextWatcher);
        mDisplayNameField.addTextChangedListener(mTextWatcher);

        mDialOutButton = findViewById(R.id.dial_out_button);
        mCancelButton = findViewById(R.id.cancel_button);

        // The same adapter instance is passed to the click listener, so a clicked position indexes
        // the list the dropdown showed.
        ContactPicker adapter = new ContactPicker(this, false, true, false, false);
        mNumberField.setAdapter(adapter);
        mNumberField.setOnItemClickListener(new OnParticipantSelectedListener(this, adapter));
        // Any editor action on the name field dials, so the keyboard's return key acts like the
        // dial button.
        mDisplayNameField.setOnEditorActionListener(new DialOutEditorActionListener());

        setSupportActionBar(mToolbar);
        mToolbar.setBackNavigation();

        // Replaces the default back-arrow behaviour: the toolbar arrow cancels the dial-out
        // instead of leaving the screen.
        mToolbar.setNavigationOnClickListener(new DialOutBackListener(this));
    }

    /**
     * Once connected to the meeting service, determine in which state the
     * dial-out should be (restored if it already happened) and update the view accordingly.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        super.onServiceConnected(className, service);
        ServiceBinderInterface binder = (ServiceBinderInterface) service;
        mMeetingInterface = binder.getMeetingController();
        // Same exit as the idle broadcast, for a meeting that ended while the service was unbound.
        if (!mMeetingInterface.isMeetingActive(mMeetingId))
        {
            LOG.info("Finishing activity since meeting has ended onServiceConnected");
            setResult(RESULT_FIRST_USER);
            finish();
        }
        else
        {
            // A non-null target means a dial-out for this meeting already exists, so its number,
            // name and state are restored into the view.
            DialOutTarget target = mMeetingInterface.getDialOutTarget(mMeetingId);
            if (target != null)
            {
                mNumberField.setFocusable(false);
                mNumberField.setText(target.number);
                mNumberField.setFocusable(true);
                mDisplayNameField.setText(target.displayName);
                updateDialOutState(target.state);
            }
        }
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    public void onDestroy()
    {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        mBroadcastReceiver.unregister(this);
        super.onDestroy();
    }

    /**
     * Called when the cancel button is clicked.
     */
    public void onCancelClicked(View aView)
    {
        LOG.logUser("Cancel clicked");
        mMeetingInterface.cancelDialOut(mMeetingId);
    }

    /**
     * Called when the dial-out button is clicked.
     */
    public void onDialOutClicked(View aView)
    {
        LOG.logUser("Dial-out clicked");
        AnalyticsTracker tracker = KoinJavaComponent.get(AnalyticsTracker.class);
        tracker.sendEventWithParam("Inviting participants to Meeting",
                                   "From",
                                   "Dial out");
        // Only the number goes through the formatter; the display name is sent as typed, even if
        // empty.
        String name = mDisplayNameField.getText().toString();
        String number = mNumberField.getText().toString();

        // Format the entered number with the injected phone number formatter.
        PhoneNumberFormatter formatter =
            (PhoneNumberFormatter) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
        String formattedNumber = formatter.formatE164Default(number, null);
        // A null formatted number is rejected here, before any dial-out request is sent.
        if (formattedNumber == null)
        {
            return;
        }

        mMeetingInterface.dialOut(mMeetingId,
                                  new ImRecipient(name, formattedNumber, false, true, null));
    }

    /**
     * Called when the activity to select a contact number returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 matches onContactPickerClicked; cancelled picks and other request codes
        // are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            LOG.logUserAll("Changed IM contact choices: ", intent);
            String number = intent.getStringExtra("ContactNumber");
            String key = intent.getStringExtra("ContactNameKey");
            // Joins the same path as a dropdown selection, so both ways of choosing a contact fill
            // the fields identically.
            onParticipantSelected(ImRecipient.Factory.fromPhoneNumber(key, number));
        }
    }

    /**
     * Called when the contact picker button is clicked.
     */
    public void onContactPickerClicked(View aView)
    {
        LOG.logUser("Contact picker clicked");
        startActivityForResult(new Intent(this, ChooseContactNumberActivity.class),
                               1);
    }

    /**
     * A participant has been selected in the dial-out activity.
     * @param aParticipant The selected participant.
     */
    public final void onParticipantSelected(ImRecipient aParticipant)
    {
        LOG.logUserAll("Selected participant from list: ", aParticipant);

        String number = aParticipant.getDisplayName();
        String name = aParticipant.getDisplayNameOrDefault();

        // Setting the number fires mTextWatcher, so the dial button is enabled whenever the number
        // is non-empty.
        mNumberField.setText(number);
        mDisplayNameField.setText(name);
        // Focus moves to the name field, so the next return key press dials through
        // DialOutEditorActionListener.
        mDisplayNameField.requestFocus();
    }

    /**
     * Update the UI based on the new dial-out state.
     * @param aState The updated dial-out state.
     */
    public final void updateDialOutState(DialOutStatus aState)
    {
        // Get the updated state string and colour.
        int stringResId = aState.getMessageResId();
        // A resource id of zero or less gives null text, which blanks the status line instead of
        // showing a stale message.
        String text = stringResId > 0 ? getString(stringResId) : null;
        int colour = getColor(aState.getColorResId());

        // Update the status text.
        if (mStatusText != null)
        {
            mStatusText.setText(text);
            mStatusText.setTextColor(colour);
            // Bold is applied on top of the field's current typeface rather than replacing it.
            mStatusText.setTypeface(mStatusText.getTypeface(), Typeface.BOLD);
        }

        // Update the state of the cancel button.
        if (DialOutStatus.IN_PROGRESS.equals(aState))
        {
            // Only this state re-enables cancel; states not listed in this chain leave its enabled
            // flag unchanged.
            mCancelButton.setEnabled(true);
        }
        else if (DialOutStatus.CANCELLING.equals(aState))
        {
            // Disabled while cancelling, so a second cancel request cannot be sent.
            mCancelButton.setEnabled(false);
        }
        else if (DialOutStatus.SUCCESS.equals(aState))
        {
            // A successful call clears both inputs, leaving the screen ready for another number.
            mNumberField.setText(null);
            mDisplayNameField.setText(null);
        }

        // Change the focus and disable/enable all controls as appropriate.
        boolean inProgress = aState.isInProgressOrCancelling();
        // While isInProgressOrCancelling is true, all inputs are locked. For example, after
        // SUCCESS the cleared fields are unlocked again, assuming that state reports false.
        mNumberField.setFocusable(!inProgress);
        mNumberField.setFocusableInTouchMode(!inProgress);
        mNumberField.setEnabled(!inProgress);
        mDisplayNameField.setFocusable(!inProgress);
        mDisplayNameField.setFocusableInTouchMode(!inProgress);
        mDisplayNameField.setEnabled(!inProgress);
        mContactPickerButton.setEnabled(!inProgress);

        // Only show the appropriate button for each state.
        mDialOutButton.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        // Exactly one of the dial and cancel buttons is visible in any state.
        mCancelButton.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Define what happens when the back button on the activity bar is pushed.
     * Used to distinguish the hardware back button from the back button on
     * the action bar.  This will simulate pushing the cancel button.
     */
    private static class DialOutBackListener implements android.view.View.OnClickListener
    {
        /**
         * The controller and meeting id are read through this reference at click time, so values
         * set later by onServiceConnected are seen.
         */
        DialOutActivity mActivity;

        DialOutBackListener(DialOutActivity aActivity)
        {
            mActivity = aActivity;
        }

        @Override
        public void onClick(View v)
        {
            LOG.logUser("Nav back");
            // Does the same as the cancel button.
            mActivity.mMeetingInterface.cancelDialOut(mActivity.mMeetingId);
        }
    }

    /**
     * Simulate pushing the dial out button when return is pressed.
     */
    private class DialOutEditorActionListener implements TextView.OnEditorActionListener
    {

        @Override
        public boolean onEditorAction(TextView aTextView,
                                      int aActionId,
                                      KeyEvent aEvent)
        {
            // The action id and key event are ignored: every editor action dials, and returning
            // true consumes it.
            onDialOutClicked(mDialOutButton);
            return true;
        }
    }

    /**
     * Defines what happens (in terms of updating the UI) when a participant is selected.
     */
    private class OnParticipantSelectedListener
    implements android.widget.AdapterView.OnItemClickListener
    {
        private ContactPicker mAdapter;
        Context mContext;

        OnParticipantSelectedListener(Context aContext, ContactPicker aAdapter)
        {
            mAdapter = aAdapter;
            mContext = aContext;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The position indexes the adapter the listener was built with, not the parent
            // AdapterView.
            ImRecipient participant = (ImRecipient) mAdapter.getItem(position);
            onParticipantSelected(participant);
        }
    };

    /**
     * Define what happens when the text in the number/display name field changes.
     */
    public final TextWatcher mTextWatcher = new TextWatchers.SimpleTextWatcher(new Function1<CharSequence, Unit>()
    {
        @Override
        public Unit invoke(CharSequence aNewText)
        {
            // Only the number field counts. For example, an empty number with a name typed keeps
            // dial disabled, while a number of "1" enables it.
            mDialOutButton.setEnabled(mNumberField.getText().length() > 0);
            return Unit.INSTANCE;
        }
    });
}
