/*
 * Chooses and starts the first screen at app launch, then broadcasts a logged-in action. Stored
 * flags read through AccountTypes decide between the tutorial screen and the home screen. The home
 * screen is the main screen or the meetings-only screen. That intent may then be wrapped behind a
 * mobile-number entry screen and a business-SIM screen, each carrying the next intent in its
 * "nextIntent" extra. Services come from the Koin root scope, looked up anew on each use.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cysadex.login.frontend.ConfigureBusinessSimActivity;
import com.cysadex.main.frontend.MainActivity;
import com.cysadex.meeting.frontend.StandaloneMeetingActivity;
import com.cysadex.tutorial.frontend.MobileNumberEntryActivity;
import com.cysadex.tutorial.frontend.TutorialActivity;

import java.util.Objects;

public final class AppLauncher implements KoinComponent {

    /**
     * Shared instance; the class keeps no per-call state, so one object serves every launch.
     */
    public static final AppLauncher INSTANCE = new AppLauncher();

    public static final TaggedLogger log = new TaggedLogger(AppLauncher.class);

    /**
     * The tab, extras and initialIntentUri arguments reach only the home-screen intent and are
     * dropped when tutorials are shown; each may be null.
     */
    public final void launch(
            Context context,
            Tab tab,
            Bundle extras,
            Uri initialIntentUri
    ) {
        log.info("launchMailboxOrTutorials");

        boolean tutorialsDisplayed = AccountTypes.getBoolean(
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.TutorialsDisplayed",
                false
        );
        // The cell-entry flag defaults to the tutorial flag. If tutorials were already shown and
        // the cell-entry flag was never stored, cellEntryDisplayed is true and number entry is
        // skipped.
        boolean cellEntryDisplayed = AccountTypes.getBoolean(
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CellEntryDisplayed",
                tutorialsDisplayed
        );
        // Tutorials replace the main screen only while hasMultipleTutorials() is true and the
        // tutorial flag is unset.
        boolean displayTutorials = TutorialActivity.Companion.hasMultipleTutorials() && !tutorialsDisplayed;

        log.info(
                "tutorialsDisplayed " + tutorialsDisplayed + ", " +
                        "cellEntryDisplayed " + cellEntryDisplayed + ", " +
                        "displayTutorials " + displayTutorials
        );

        Intent intent;
        if (displayTutorials) {
            log.info("Launch tutorials");
            intent = new Intent(context, TutorialActivity.class);
            intent.putExtra("IsAppInitialization", true);
        } else {
            // An account with meetings only (no phone service) gets the meetings-only home.
            boolean standaloneMeeting = AccountTypes.getBoolean("standalone accession meeting", false);
            log.info(standaloneMeeting ? "Launch StandaloneMeetingActivity" : "Launch MainActivity");
            intent = new Intent(
                    context,
                    standaloneMeeting ? StandaloneMeetingActivity.class : MainActivity.class
            );
            if (tab != null) {
                intent.putExtra("TabId", tab);
            }
            // CLEAR_TOP makes an existing instance of the target activity in the task come forward
            // with the activities above it removed, rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (extras != null) {
                // Extras are added after TabId, so an extras bundle holding its own "TabId" key
                // overrides the tab argument.
                intent.putExtras(extras);
            }
            if (initialIntentUri != null) {
                intent.setData(initialIntentUri);
            }
        }

        // Number entry needs HD voice enabled, the entry not yet shown, and a device with
        // telephony. The && chain short-circuits, so later lookups are skipped once a test fails.
        boolean showMobileNumberEntry = ((CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null)).isHdVoiceEnabled() &&
                !cellEntryDisplayed &&
                ((NativeCellCaller) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                        .get(Reflection.getOrCreateKotlinClass(NativeCellCaller.class), null, null)).hasTelephonyFeature();

        boolean configuredBusinessSimAlready = AccountTypes.getBoolean(
                ".ConfiguredBusinessSim",
                false
        );
        // The business-SIM screen needs the SIM not yet configured and call history enabled.
        boolean showBusinessSIM = !configuredBusinessSimAlready &&
                ((CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                        .get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null)).isCallHistoryEnabled();

        log.info(
                "showMobileNumberEntry " + showMobileNumberEntry + ", " +
                        "configuredBusinessSimAlready " + configuredBusinessSimAlready + ", " +
                        "showBusinessSIM " + showBusinessSIM
        );

        // Each screen put in front is handed the previously chosen intent to continue with.
        Intent finalIntent = intent;
        if (showMobileNumberEntry) {
            log.info("Launch mobile number entry");
            finalIntent = new Intent(context, MobileNumberEntryActivity.class);
            finalIntent.putExtra("IsAppInitialization", true);
            finalIntent.putExtra("IsFirstActivity", true);
            finalIntent.putExtra("nextIntent", intent);
        }
        Intent finalIntent2 = finalIntent;
        // The business-SIM screen wraps whatever was chosen before it, so it is outermost. When
        // both apply, the order runs business SIM, then mobile number entry, then tutorials or
        // home.
        if (showBusinessSIM) {
            log.info("Launch configure business SIM");
            finalIntent2 = new Intent(context, ConfigureBusinessSimActivity.class);
            finalIntent2.putExtra("IsAppInitialization", true);
            finalIntent2.putExtra("IsFirstActivity", true);
            finalIntent2.putExtra("nextIntent", finalIntent);
        }
        Objects.requireNonNull((BrandingUtils) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
        // Only the outermost intent is started here; the wrapped ones are started later by the
        // screens holding them. The logged-in broadcast follows regardless of which screen was
        // chosen.
        context.startActivity(finalIntent2);
        Intent loggedIn = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LOGGED_IN");
        ((BroadcastSender) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null)).sendBroadcast(loggedIn);
    }

    /**
     * Returns the global Koin context, the same one the lookups in launch use.
     */
    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
