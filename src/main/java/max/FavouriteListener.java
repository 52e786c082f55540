/*
 * Reacts to the favourites panel of the in-call audio screen. Dropping a favourite sends
 * AppService a BACKGROUND_CALL intent for the active call, flagged as a transfer, and then dials
 * the favourite's first number. Cancelling unchecks the favourites button and starts an add-call
 * transfer. Exiting only unchecks the button.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.net.Uri;

import java.util.Iterator;

import org.koin.java.KoinJavaComponent;

import com.cysadex.call.frontend.InAudioCallActivity;
import com.cysadex.engine.AppService;

public final class FavouriteListener implements FavouritesController.Callbacks {
    public final InAudioCallActivity activity;

    public FavouriteListener(InAudioCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        this.activity.callButtonController.getFavouritesButton().setChecked(false);
        InAudioCallActivity activity = this.activity;
        TaggedLogger logger = InAudioCallActivity.Companion.getLOG2();
        // The button is unchecked before the transfer flow starts, so it no longer shows as
        // active.
        activity.startAddCallTransfer();
    }

    @Override
    public void onFavouriteDropped(FavouriteEntity favourite) {
        Intrinsics.checkNotNullParameter(favourite, "favourite");
        String phoneNumber = firstPhoneNumber(favourite);
        // Nothing is sent or dialled without a number; the drop is only logged as an error.
        if (phoneNumber != null) {
            Intent intent = new Intent(this.activity, AppService.class);
            intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.BACKGROUND_CALL");
            intent.putExtra("CALL_ID", this.activity.activeCallId);
            intent.putExtra("CALL_TRANSFER", true);
            // startService returns before the service runs, so AppService may handle the intent
            // after makeCall below has been issued.
            this.activity.startService(intent);
            this.activity.callButtonController.getFavouritesButton().setChecked(false);
            this.activity.eventTracker.makeCall(phoneNumber, null, null, "IN CALL ADDING FAVOURITES WITH SWIPE", true, null, 0);
            return;
        }
        InAudioCallActivity.Companion.getLOG2().error("User unexpectedly selected contact with no phone numbers");
    }

    @Override
    public void onExitFavourites() {
        this.activity.callButtonController.getFavouritesButton().setChecked(false);
    }

    /** The first phone number of the favourite's contact; null for a group, a gone contact or one without numbers. */
    private static String firstPhoneNumber(FavouriteEntity favourite) {
        if (favourite.lookupUri == null) {
            return null;
        }
        try {
            // ContactRepository is looked up through Koin on each call. The first map value wins,
            // so the chosen number follows that map's iteration order.
            Iterator<String> numbers = KoinJavaComponent.get(ContactRepository.class).getNumbers(Uri.parse(favourite.lookupUri)).values().iterator();
            return numbers.hasNext() ? numbers.next() : null;
        } catch (ContactNotFoundException e) {
            return null;
        }
    }
}
