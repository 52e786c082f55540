/*
 * Handles clicks on the two option checkboxes of the voicemail-forward screen, selected by index:
 * 1 toggles Private and 0 toggles Urgent. Each click logs the value the checkbox is about to take,
 * found by negating the current option, then passes a toggle action to the activity's view model,
 * which applies the change.
 */
package max;

import android.view.View;

import com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailActivity;

public final class ClickListener implements android.view.View.OnClickListener {

    /**
     * Selects the checkbox; target is cast to the forward activity on each click.
     */
    public final int index;

    public final Object target;

    public ClickListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if(index != 0){
            if(index != 1){
                throw null;
            }
            ForwardVoicemailAsVoicemailActivity activity = (ForwardVoicemailAsVoicemailActivity) target;
            TaggedLogger logger = ForwardVoicemailAsVoicemailActivity.log;
            // The log states the value after the toggle: isPrivate false now is logged as "set to
            // checked".
            if (!activity.getCoverNoteState().options.isPrivate)
                ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked 'Private' checkbox - set to checked");
            else
                ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked 'Private' checkbox - set to unchecked");
            ForwardVoicemailViewModel viewModel = ForwardVoicemailAsVoicemailActivity.getViewModel((ForwardVoicemailAsVoicemailActivity) target);
            viewModel.updateOptionsState(new TogglePrivateAction(viewModel));
            return;
        }

        ForwardVoicemailAsVoicemailActivity activity = (ForwardVoicemailAsVoicemailActivity) target;
        TaggedLogger logger = ForwardVoicemailAsVoicemailActivity.log;
        // Same inversion for Urgent: isUrgent true now is logged as "set to unchecked".
        if (!activity.getCoverNoteState().options.isUrgent)
            ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked 'Urgent' checkbox - set to checked");
        else
            ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked 'Urgent' checkbox - set to unchecked");
        ForwardVoicemailViewModel viewModel = ForwardVoicemailAsVoicemailActivity.getViewModel((ForwardVoicemailAsVoicemailActivity) target);
        viewModel.updateOptionsState(new ToggleUrgentAction(viewModel));

    }
}
