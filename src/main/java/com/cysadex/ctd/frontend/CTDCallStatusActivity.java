/*
 * Shows a CTD call's progress and outcome. onCreate reads the source and target from the intent
 * extras and resolves the display name. It also wires the end and hide buttons and schedules a 7
 * second timeout that runs CallFailedTimeoutTask on the UI thread. When the base class delivers
 * the service binding, onServiceConnected takes the CtdCallService and, on a first launch, checks
 * the network and any matching existing call. It then registers a receiver for status broadcasts.
 * Each status code goes through showCallState, which updates the views; most codes end in
 * finishAfterDelay, which stops listening, greys the controls and posts finishRunnable.
 */
package com.cysadex.ctd.frontend;

import org.koin.java.KoinJavaComponent;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.Timer;
import java.util.TimerTask;

import max.AppServiceBindingActivity;
import max.AnalyticsTracker;
import max.CallFailedTimeoutTask;
import max.CallStatusHideListener;
import max.ContactImageLoader;
import max.ContactNumberLookup;
import max.ContactRepository;
import max.CtdCallService;
import max.EndCallClickListener;
import max.ExistingCall;
import max.FinishActivityRunnable;
import max.LocalReceiver;
import max.NetworkRepository;
import max.ServiceBinderInterface;
import max.TaggedLogger;
import max.Toaster;

// Shows the progress of a CTD call to the user.
public class CTDCallStatusActivity extends AppServiceBindingActivity
{
    public static final TaggedLogger logger = new TaggedLogger(CTDCallStatusActivity.class);

    /**
     * Non-null only while registered; every unregister site also nulls it, so a second unregister
     * is never attempted.
     */
    public LocalReceiver statusReceiver;
    public CtdCallService callService;

    public String sourceNumber;
    public String sourceName;
    public String targetNumber;
    /**
     * Either targetString from the intent or, when that is absent, a name looked up from
     * targetNumber.
     */
    public String targetDisplay;
    public String targetString;
    public TextView statusText;
    public TextView nameText;
    public TextView initialsText;
    public ImageView contactPicture;
    public ImageView logoImage;
    public ImageView statusImage;
    public ImageView endButton;
    public TextView hideButton;

    /**
     * Set to true when a status broadcast arrives.
     */
    public boolean statusReceived;

    /**
     * Set by finishAfterDelay. Once true, onServiceConnected returns before registering a
     * receiver.
     */
    public boolean callFinished;

    /**
     * True on a fresh launch and cleared at the first service connection. It is saved across
     * recreation so the network and existing-call checks run only once.
     */
    public boolean callRequired;

    /**
     * A call the service already has for the same source and target; it is locked while its state
     * is read.
     */
    public ExistingCall existingCall;
    /**
     * Created in onCreate on the UI thread, so the delayed finish runs there.
     */
    public Handler handler;
    private Timer updateStatusTimer;
    public Toaster warningNotifier;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // A saved state without the key counts as a new call.
            callRequired = savedInstanceState.getBoolean("call required", true);
        }
        else
        {
            callRequired = true;
        }

        warningNotifier = new Toaster(this);
        handler = new Handler();
        Bundle intentExtras = getIntent().getExtras();
        // Intent extras are required; getExtras returning null would fail here.
        sourceNumber = intentExtras.getString("CTDSourceNumber");
        sourceName = intentExtras.getString("CTDSourceName");
        targetNumber = intentExtras.getString("CTDTargetNumber");
        targetString = intentExtras.getString("CTDTargetString");
        targetDisplay = targetString;

        if (targetString == null)
        {
            targetDisplay = KoinJavaComponent.get(ContactNumberLookup.class).lookupDisplayName(targetNumber);
        }

        setContentView(R.layout.ctd_call_status_activity);
        statusText = findViewById(R.id.ctd_status);
        nameText = findViewById(R.id.ctd_name);
        statusImage = findViewById(R.id.ctd_image);
        contactPicture = findViewById(R.id.ctd_contact_picture);
        logoImage = findViewById(R.id.ctd_logo);
        endButton = findViewById(R.id.ctd_end_button);
        hideButton = findViewById(R.id.ctd_hide_button);

        initialsText = findViewById(R.id.ctd_contact_initials);
        // Initials come from targetDisplay, so they match the name shown later in showCallState.
        initialsText.setText(ContactRepository.getInitials(targetDisplay));

        setStatusText(getString(R.string.ctd_calling_you));
        nameText.setText(getString(R.string.ctd_calling_source, getString(R.string.BRAND_NAME)));

        endButton.setOnClickListener(new EndCallClickListener(this));
        hideButton.setOnClickListener(new CallStatusHideListener(this));

        // Run the timeout task on the UI thread after 7 seconds
        TimerTask updateStatusTask = new StatusTimeoutTask()
        {
            @Override
            public void run()
            {
                // Here this is the StatusTimeoutTask itself, and CallFailedTimeoutTask reaches the
                // activity through its activity field.
                runOnUiThread(new CallFailedTimeoutTask(this));
            }
        };

        updateStatusTimer = new Timer("updateStatusTimer");
        // A one-shot timeout 7000 ms after creation.
        updateStatusTimer.schedule(updateStatusTask, 7000);
    }

    /** The timeout task; CallFailedTimeoutTask reaches the activity through it. */
    public abstract class StatusTimeoutTask extends TimerTask
    {
        public final CTDCallStatusActivity activity = CTDCallStatusActivity.this;
    }

    public void onCloseButtonPressed(View view)
    {
        onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        // Drops a pending finish and stops the timeout so neither runs against a destroyed
        // activity.
        handler.removeCallbacks(finishRunnable);
        if (updateStatusTimer != null)
        {
            updateStatusTimer.cancel();
        }
        callService = null;

        if (statusReceiver != null)
        {
            // Unregister the status receiver
            statusReceiver.unregister();
            statusReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("call required", callRequired);
    }

    @Override
    public void onServiceConnected(ComponentName componentName,
                                   IBinder service)
    {
        super.onServiceConnected(componentName, service);

        // The binder must implement ServiceBinderInterface or the cast throws.
        callService = ((ServiceBinderInterface)service).getCallService();
        if (callRequired)
        {
            callRequired = false;
            // Cleared before the checks so a later reconnection does not repeat them.
            NetworkRepository network = KoinJavaComponent.get(NetworkRepository.class);
            // If network isn't in use, the call will show the service is unavailable
            // otherwise make sure there isn't an existing call before updating the UI
            if (network.isConnected())
            {
                existingCall = callService.findExistingCall(sourceNumber, targetNumber);

                if (existingCall != null)
                {
                    // Holding the call's lock keeps isActive and status consistent with each other
                    // while they are read.
                    synchronized (existingCall)
                    {
                        if (existingCall.isActive())
                        {
                            showCallState(existingCall.status);
                            // Shows the existing call's current status and warns the user that a
                            // call was already in progress.
                            warningNotifier.showToastById(R.string.ctd_existing_call_warning);
                        }
                    }
                }
            }
            else
            {
                // Status 1 is the no-network case in showCallState, which shows the message and
                // finishes.
                showCallState(1);
            }
        }

        // After a terminal status there is nothing left to listen for.
        if (callFinished)
        {
            return;
        }

        statusReceiver = new LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CTD_STATUS_CHANGED")
        {
            @Override
            public void onReceive(Context localContext, Intent callIntent)
            {
                // Update UI based on updated status
                int ctdStatus = callIntent.getIntExtra("ctdstatus", 0);
                statusReceived = true;
                showCallState(ctdStatus);
            }
        };

        statusReceiver.register();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        // Mirrors onDestroy's cleanup so no receiver stays registered without a service.
        callService = null;

        if (statusReceiver != null)
        {
            // Unregister the status receiver
            statusReceiver.unregister();
            statusReceiver = null;
        }

        super.onServiceDisconnected(componentName);
    }

    public final void finishAfterDelay()
    {
        // No need to listen for status changes after call fails/finishes
        if (statusReceiver != null)
        {
            statusReceiver.unregister();
            statusReceiver = null;
        }

        // Set before the delay so a service reconnection during the wait does not register a new
        // receiver.
        callFinished = true;
        // ImageView.setAlpha(int) takes 0 to 255, so 75 is about 29% opaque.
        contactPicture.setAlpha(75);
        logoImage.setAlpha(75);

        nameText.setTextColor(getColor(R.color.ctd_disabled_name_text));

        endButton.setEnabled(false);

        hideButton.setTextColor(getColor(R.color.ctd_disabled_hide_btn));
        hideButton.setEnabled(false);

        // Leave the call failed or call ended message on the screen briefly
        // before returning to the default app screen
        handler.postDelayed(finishRunnable, 1337);
    }

    @SuppressLint("SetTextI18n")
    public final void setStatusText(String className)
    {
        // Add a space to the end of the status so that there are no cut off
        // characters on the status text. For example, it ended in q's and p's.
        statusText.setText(className + " ");
    }

    public final void showCallState(int callState)
    {
        // Outcome label sent to analytics after the switch. It stays null for codes 2, 5, 9 to 14
        // and the default, which send nothing.
        String analyticsError = null;

        // Clear the contact picture tag
        contactPicture.setTag(null);

        switch (callState)
        {
            // Connected does not finish the activity; only code 14 pairs the connected text with a
            // finish.
            case 8:
            {
                // Show the full contact name and call picture. The call has connected.
                setStatusText(getString(R.string.ctd_call_connected));

                logoImage.setVisibility(View.INVISIBLE);
                statusImage.setVisibility(View.INVISIBLE);

                // Cases that show the target load its picture by number and show the initials view
                // alongside it.
                ContactImageLoader.load(contactPicture, targetNumber, true);
                contactPicture.setVisibility(View.VISIBLE);
                initialsText.setVisibility(View.VISIBLE);
                nameText.setText(targetDisplay);
                analyticsError = "Success";
                break;
            }

            case 14:
            {
                // Show the connected message and finish
                setStatusText(getString(R.string.ctd_call_connected));

                finishAfterDelay();
                break;
            }

            case 13:
            {
                logger.warn("CTD call failed");
                setStatusText(getString(R.string.ctd_unknown_status));
                finishAfterDelay();
                break;
            }

            case 2:
            {
                // Show the initial state of our call
                setStatusText(getString(R.string.ctd_calling_you));

                // The starting layout: logo and status image visible, target picture and initials
                // hidden.
                logoImage.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                contactPicture.setVisibility(View.INVISIBLE);
                initialsText.setVisibility(View.INVISIBLE);
                break;
            }

            case 5:
            {
                // Show status saying we are now calling the target, with the
                // contact pic of the target
                setStatusText(getString(R.string.ctd_calling_target));

                logoImage.setVisibility(View.INVISIBLE);
                statusImage.setVisibility(View.INVISIBLE);

                ContactImageLoader.load(contactPicture, targetNumber, true);
                contactPicture.setVisibility(View.VISIBLE);
                initialsText.setVisibility(View.VISIBLE);

                nameText.setText(targetDisplay);
                break;
            }

            case 1:
            {
                // Network is gone, the call can't be carried out. Show the
                // proper message and finish.
                setStatusText(getString(R.string.ctd_no_network));

                logoImage.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                contactPicture.setVisibility(View.INVISIBLE);
                initialsText.setVisibility(View.INVISIBLE);

                // Cleared because no party can be named when there is no network.
                nameText.setText("");

                analyticsError = "Service unavailable";
                finishAfterDelay();
                break;
            }

            case 3:
            {
                setStatusText(getString(R.string.ctd_source_no_answer));

                logoImage.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                contactPicture.setVisibility(View.INVISIBLE);
                initialsText.setVisibility(View.INVISIBLE);

                analyticsError = "Source no answer";
                finishAfterDelay();
                break;
            }

            case 4:
            {
                // The source is busy. Show proper message and finish.
                setStatusText(getString(R.string.ctd_source_busy));

                logoImage.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                contactPicture.setVisibility(View.INVISIBLE);
                initialsText.setVisibility(View.INVISIBLE);

                analyticsError = "Source no answer";
                finishAfterDelay();
                break;
            }

            case 6:
            {
                // The destination user did not answer.  Show proper message and finish.
                setStatusText(getString(R.string.ctd_target_no_answer));

                logoImage.setVisibility(View.INVISIBLE);
                statusImage.setVisibility(View.INVISIBLE);

                ContactImageLoader.load(contactPicture, targetNumber, true);
                contactPicture.setVisibility(View.VISIBLE);
                initialsText.setVisibility(View.VISIBLE);

                nameText.setText(targetDisplay);

                analyticsError = "Target no answer";
                finishAfterDelay();
                break;
            }

            case 7:
            {
                // The destination user is busy. Show proper message and finish.
                setStatusText(getString(R.string.ctd_target_busy));

                logoImage.setVisibility(View.INVISIBLE);
                statusImage.setVisibility(View.INVISIBLE);

                ContactImageLoader.load(contactPicture, targetNumber, true);
                contactPicture.setVisibility(View.VISIBLE);
                initialsText.setVisibility(View.VISIBLE);

                nameText.setText(targetDisplay);

                analyticsError = "Target no answer";
                finishAfterDelay();
                break;
            }

            case 9:
            {
                // Show the call ended message and finish.
                setStatusText(getString(R.string.ctd_call_ended));

                statusImage.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                contactPicture.setVisibility(View.INVISIBLE);
                initialsText.setVisibility(View.INVISIBLE);

                finishAfterDelay();
                break;
            }

            case 10:
            {
                // Show the call ended message and finish.
                setStatusText(getString(R.string.ctd_call_ended));

                statusImage.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                contactPicture.setVisibility(View.INVISIBLE);
                initialsText.setVisibility(View.INVISIBLE);
                finishAfterDelay();
                break;
            }

            case 15:
            {
                // Tell the user the source number entered is invalid, and finish
                setStatusText(getString(R.string.ctd_source_not_valid, sourceName));

                logoImage.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                contactPicture.setVisibility(View.INVISIBLE);
                initialsText.setVisibility(View.INVISIBLE);

                nameText.setText(sourceName);

                analyticsError = "Invalid source number";
                finishAfterDelay();
                break;
            }

            case 16:
            {
                // Tell the user the target number entered is invalid, and finish
                setStatusText(getString(R.string.ctd_target_not_valid));

                logoImage.setVisibility(View.INVISIBLE);
                statusImage.setVisibility(View.INVISIBLE);

                ContactImageLoader.load(contactPicture, targetNumber, true);
                contactPicture.setVisibility(View.VISIBLE);
                initialsText.setVisibility(View.VISIBLE);

                nameText.setText(targetDisplay);

                analyticsError = "Invalid target number";
                finishAfterDelay();
                break;
            }

            case 11:
            {
                // We notify the user in the same way as if the call failed.
                logger.error("Coding error occurred during CTD call");
                setStatusText(getString(R.string.ctd_unknown_status));

                finishAfterDelay();
                break;
            }

            case 12:
            {
                // Unknown state. Set our status text appropriately and finish.
                setStatusText(getString(R.string.ctd_unknown_status));

                finishAfterDelay();
                break;
            }

            default:
            {
                // Unexpected status code. Unknown state.  Set our status text appropriately and finish.
                logger.errorAll("Unexpected CTD call error: ", callState);
                setStatusText(getString(R.string.ctd_unknown_status));

                finishAfterDelay();
                break;
            }
        }

        // At most one analytics event is sent for each status shown.
        if (analyticsError != null)
        {
            KoinJavaComponent.get(AnalyticsTracker.class)
                    .sendEventWithParam("CTD complete",
                                        "State",
                                        analyticsError);
        }
    }

    /**
     * Built once at construction, so the same instance is posted in finishAfterDelay and removed
     * in onDestroy.
     */
    public final Runnable finishRunnable = new FinishActivityRunnable(this);
}
