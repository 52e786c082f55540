/*
 * One click listener class serves several controls on the calling-mode settings screen. The kind
 * value fixed at construction picks the onClick branch, and every branch casts host to the
 * calling-mode activity. Each branch logs the user action. It then either opens another screen,
 * picker or dialog, or writes a setting and pushes the new value into the activity's view model
 * live data. The two toggle branches also send an analytics event, and they read the switch inside
 * the settings view at click time.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.engine.AppService;
import com.cysadex.settings.frontend.CallingModeActivity;
import com.cysadex.settings.frontend.CallingModeAdvancedOptionsActivity;
import com.cysadex.settings.frontend.LearnMoreCellularActivity;
import com.cysadex.settings.frontend.SwitchSettingsView;

import java.util.Objects;

public final class CallingModeClickListener implements View.OnClickListener {
  /**
   * Selects the onClick branch: 0 ringtone picker, 1 Wi-Fi-only calls toggle, 2 in-call features
   * toggle, 3 learn more, 4 advanced options, 5 outgoing caller id dialog. Any other value reaches
   * the default branch, which throws a NullPointerException.
   */
  public final int kind;

  /**
   * Each branch casts this to the calling-mode activity, so an object of another type fails with
   * ClassCastException on the first click.
   */
  public final Object host;

  @Override
  public final void onClick(View view) {
    switch (this.kind) {
      case 0: {
        CallingModeActivity activity = (CallingModeActivity)this.host;
        TaggedLogger logger = CallingModeActivity.logger;
        Objects.requireNonNull(activity);
        CallingModeActivity.logger.logUser("Clicked on 'Ringtone' setting for incoming calls");
        CallingModeViewModel viewModel = activity.getViewModel();
        RingtonePicker ringtonePicker = new RingtonePicker(activity);
        String currentRingtone = viewModel.getRingtoneLiveData().getValue();
        Uri defaultUri = Settings.System.DEFAULT_RINGTONE_URI;
        Intrinsics.checkNotNullExpressionValue(defaultUri, "Settings.System.DEFAULT_RINGTONE_URI");
        // The picker starts from the ringtone currently held in the view model and is given the
        // system default ringtone URI; the remaining arguments are passed through as they stand.
        Intent pickerIntent = ringtonePicker.createIntent(currentRingtone, 1, defaultUri, false, R.string.settings_ringtone_title);
        // Request code 34 tags the picker's result when it comes back to the activity through
        // startActivityForResult.
        activity.startActivityForResult(pickerIntent, 34);
        break;
      }
      case 1: {
        CallingModeActivity activity = (CallingModeActivity)this.host;
        TaggedLogger logger = CallingModeActivity.logger;
        View toggle = activity.findViewById(R.id.onlyMakeCallsOnWiFi);
        SwitchCompat switchEnabled = (SwitchCompat)((SwitchSettingsView)toggle).findViewById(R.id.toggle);
        Intrinsics.checkNotNullExpressionValue(switchEnabled, "toggle");
        // The stored preference below is the inverse of this value, and the live data then
        // receives the inverse of what was stored, so it ends equal to this value.
        boolean oldCheckedState = switchEnabled.isChecked();
        StringBuilder sb = new StringBuilder();
        sb.append("Clicked 'Make calls on Wi-Fi only', now ");
        sb.append(oldCheckedState);
        CallingModeActivity.logger.logUser(sb.toString());
        CallingModeViewModel viewModel = activity.getViewModel();
        Objects.requireNonNull(viewModel);
        // Stores the negated switch state; a checked switch (true) stores false.
        AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.UserStored3GCalls", !oldCheckedState);
        // Reads the key back with default true and negates it. With the value just written, the
        // trace is: checked true, stored false, live data true.
        viewModel.getCellularStateLiveData().setValue(!AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.UserStored3GCalls", true));
        // Sends the register action to the app service, the same action the registration scheduler
        // fires.
        Intent intent = new Intent(activity, AppService.class);
        intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REGISTER");
        activity.startService(intent);
        // The tracker is resolved from the Koin root scope on every click rather than kept in a
        // field.
        AnalyticsTracker analyticsTracker = (AnalyticsTracker)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
            Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
        analyticsTracker.sendEventWithParam(
            "Setting changed",
            "Setting changed", "Use Wi-Fi only");
        break;
      }
      case 2: {
        final CallingModeActivity activity = (CallingModeActivity)this.host;
        TaggedLogger logger = CallingModeActivity.logger;
        View toggle = activity.findViewById(R.id.inCallFeatures);
        SwitchCompat switchEnabled = (SwitchCompat)((SwitchSettingsView)toggle).findViewById(R.id.toggle);
        Intrinsics.checkNotNullExpressionValue(switchEnabled, "toggle");
        boolean isEnabledByUser = switchEnabled.isChecked();
        StringBuilder sb = new StringBuilder();
        sb.append("Chose to ");
        sb.append(isEnabledByUser ? "enable" : "disable");
        sb.append(" overlays.");
        CallingModeActivity.logger.logUser(sb.toString());

        CallingModeViewModel viewModel = activity.getViewModel();
        Objects.requireNonNull(viewModel);
        // Permission is requested through the view model only when turning the feature on while
        // the system does not yet allow drawing over other apps; turning it off never prompts.
        if (isEnabledByUser && !Settings.canDrawOverlays(viewModel.getContext())) {
          viewModel.getRequestOverlayPermissionLiveData().setValue(true);
        }

        PreferenceStore preferenceStore = (PreferenceStore)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PreferenceStore.class), null, null);

        // The flag is stored even if overlay permission is still missing, so the stored value
        // follows the switch, not the permission.
        preferenceStore.setBoolean("OVERLAY_ENABLED", isEnabledByUser);
        // Recomputed only after the preference write, so the state is derived after the new value
        // is stored.
        viewModel.getInCallFeaturesLiveData().setValue(viewModel.inCallFeaturesState());

        AnalyticsTracker analyticsTracker = (AnalyticsTracker)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
            Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
        analyticsTracker.sendEventWithParam(
            "Setting changed",
            "Setting changed", "In-call features");
        break;
      }
      case 3: {
        CallingModeActivity activity = (CallingModeActivity)this.host;
        TaggedLogger logger = CallingModeActivity.logger;
        Objects.requireNonNull(activity);
        CallingModeActivity.logger.logUser("Clicked 'Learn More'");
        Intent intent = new Intent(activity, LearnMoreCellularActivity.class);
        activity.startActivity(intent);
        break;
      }
      case 4: {
        CallingModeActivity activity = (CallingModeActivity)this.host;
        TaggedLogger logger = CallingModeActivity.logger;
        Objects.requireNonNull(activity);
        CallingModeActivity.logger.logUser("Clicked 'Advanced Options'");
        Intent intent = new Intent(activity, CallingModeAdvancedOptionsActivity.class);
        activity.startActivity(intent);
        break;
      }
      case 5: {
        CallingModeActivity activity = (CallingModeActivity)this.host;
        TaggedLogger logger = CallingModeActivity.logger;
        logger.logUser("Clicked on outgoing caller id");
        // Showing dialog to allow selection of outgoing caller id option
        CallingModeViewModel viewModel = activity.getViewModel();
        // The caller-id live data must already hold a value; a null fails the check below with an
        // exception instead of opening the dialog.
        OutgoingCallerIdOption value = (OutgoingCallerIdOption)viewModel.getOutgoingCallerIdLiveData().getValue();
        Intrinsics.checkNotNull(value);
        Intrinsics.checkNotNullExpressionValue(value, "viewModel.liveOutgoingCallerId.value!!");
        OutgoingCallerIdDialog dialog = new OutgoingCallerIdDialog();
        // The current option travels to the dialog as an int argument under the key
        // outgoingCallerId.
        Bundle bundle = new Bundle(1);
        bundle.putInt("outgoingCallerId", value.getOptionValue());
        dialog.setArguments(bundle);
        CallingModeActivity listener = (CallingModeActivity)this.host;
        // The activity is the dialog's listener, so the selection made in the dialog is delivered
        // back to it.
        dialog.setListener(listener);
        dialog.show(listener.getSupportFragmentManager(), "OutgoingCallerId");
        break;
      }
      default: {
        throw null;
      }
    }
  }

  public CallingModeClickListener(final int kind, Object host) {
    this.kind = kind;
    this.host = host;
  }
}
