/*
 * Applies each MobileNumberState to the fragment's mobile number row: it shows or hides the row,
 * sets the state's number as its value and then has the fragment refresh its views.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.settings.frontend.SettingsView;

public final class MobileNumberObserver<T> implements ng {
    public final MeetingCallsSettingsFragment fragment;

    @Override
    public void a(Object o) {
        MeetingCallsModel.MobileNumberState state = (MeetingCallsModel.MobileNumberState) o;
        MeetingCallsSettingsFragment fragment = this.fragment;
        Intrinsics.checkNotNullExpressionValue(state, "it");
        TaggedLogger log = MeetingCallsSettingsFragment.LOG;
        View view = (SettingsView) fragment.requireView().findViewById(R.id.mobileNumberView);
        Intrinsics.checkNotNullExpressionValue(view, "mobileNumberView");
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden number takes no layout space.
        view.setVisibility(state.visible ? 0 : 8);
        ((SettingsView) fragment.requireView().findViewById(R.id.mobileNumberView)).setValue(state.number);
        fragment.refreshViews();
    }

    public MobileNumberObserver(MeetingCallsSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
