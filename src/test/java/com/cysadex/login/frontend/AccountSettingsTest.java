/*
 * Robolectric tests of an account's settings screen. Before each test the RunningApp rule's host
 * accepts the terms and logs in and registers one account against a fake server. Each test then
 * drives StandaloneSettingsActivity through menu items, views and dialogs. Because the app answers
 * asynchronously, the tests poll running.host.nextStarted in time-bounded loops until the server's
 * sessions, the engine shadow's registration, the class-of-service flags or the latest dialog
 * change. submitPasswords and submitEmail fill a dialog, press OK and wait for a newer dialog,
 * while cosData builds class-of-service JSON that one test feeds straight to processData.
 */
package com.cysadex.login.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.settings.frontend.StandaloneSettingsActivity;
import com.cysadex.util.PasswordBox;
import max.AccountSettings;
import max.AccountTypes;
import max.PpsDataStore;
import org.koin.java.KoinJavaComponent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import start.AppHost;
import start.RunningApp;
import stubs.engine.ShadowPJSUA;

/** The account's own settings: logging out from the settings menu, changing the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    @Rule
    public final RunningApp running = new RunningApp();

    @Before
    public void setUp() throws Exception {
        // Every test starts from this one logged-in, registered account; tests that count server
        // sessions rely on this login having made exactly one.
        running.host.acceptTerms();
        running.host.logInAndRegister("5550001002", "Bob2pass");
    }


    @Test
    public void logOutEndsServerSessionAndRegistrationAndReturnsToLogin() throws Exception {
        // Precondition: the login in setUp left a single server session, so an empty map later
        // proves that logout ended it.
        assertEquals(1, running.server.sessions().size());
        Activity settings = Robolectric.buildActivity(StandaloneSettingsActivity.class).setup().get();
        // Called only to let the new activity settle for up to 500 ms; any intent it returns is
        // dropped.
        running.host.nextStarted(settings, 500);
        Shadows.shadowOf(settings).clickMenuItem(R.id.menu_logout);
        android.content.Intent opened = null;
        // The loop polls in 200 ms slices for at most 8 seconds and stops only once an intent has
        // started, no session remains and the engine is unregistered. opened keeps the last
        // non-null intent so a later empty poll cannot erase it. On timeout the asserts below
        // fail, or getComponent throws if nothing started.
        for (long end = System.currentTimeMillis() + 8000; (opened == null || !running.server.sessions().isEmpty()
                || ShadowPJSUA.current().isRegistered()) && System.currentTimeMillis() < end; ) {
            android.content.Intent next = running.host.nextStarted(settings, 200);
            opened = next != null ? next : opened;
        }
        assertTrue(running.server.sessions().isEmpty());
        assertFalse(ShadowPJSUA.current().isRegistered());
        // The account asks for its password again: the login screen opens.
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void anotherAccountLoggedInAfterLogOutKeepsItsSessionAndRegistration() throws Exception {
        Activity settings = Robolectric.buildActivity(StandaloneSettingsActivity.class).setup().get();
        running.host.nextStarted(settings, 500);
        Shadows.shadowOf(settings).clickMenuItem(R.id.menu_logout);
        android.content.Intent opened = null;
        // Same wait as the logout test, but registration is not awaited, because a second login
        // follows and registers again.
        for (long end = System.currentTimeMillis() + 8000;
                (opened == null || !running.server.sessions().isEmpty()) && System.currentTimeMillis() < end; ) {
            android.content.Intent next = running.host.nextStarted(settings, 200);
            opened = next != null ? next : opened;
        }
        // The intent that logout started builds the login screen, so it opens the way the app
        // opened it.
        Activity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        start.AppHost.logIn(login, "5550001003", "Carol3pass");
        // A started intent within 10 seconds shows the second login went through and the app moved
        // on.
        assertNotNull(running.host.nextStarted(login, 10000));
        // Carol's class of service differs from Bob's: it is her first, not a change that logs her out.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            // This loop always runs the full 3 seconds, so a delayed logout triggered by the new
            // account has time to act before the counts below are checked.
            running.host.nextStarted(login, 200);
        }
        // The one session left belongs to the second account; the first was ended by the logout.
        assertEquals(1, running.server.sessions().size());
        assertTrue(ShadowPJSUA.current().isRegistered());
    }

    @Test
    public void refreshAfterTheProviderChangesTheClassOfServiceLogsOutOnlyWhenVoicemailAccessChanged() throws Exception {
        Activity settings = Robolectric.buildActivity(StandaloneSettingsActivity.class).setup().get();
        running.host.nextStarted(settings, 500);
        // mashups is the fake server's live list, so setting element 0 changes what the next
        // refresh receives. The casts depend on the server keeping service data as nested maps and
        // lists.
        java.util.List<Object> mashups = (java.util.List<Object>) ((java.util.Map<String, Object>)
                running.server.serviceData("5550001002").get("ClassOfService")).get("SubscribedMashups");
        // The AccountSettings instance registered with Koin; its class-of-service flags are polled
        // below to see when a refresh has landed.
        AccountSettings cos = KoinJavaComponent.get(AccountSettings.class);
        // Group chat is added: the app takes the new options and stays logged in.
        mashups.set(0, "Accession Mobile [Vid + CJ + CTD + IM + GroupIM + VVM + CH + CT + TWC]");
        Shadows.shadowOf(settings).clickMenuItem(R.id.settings_refresh);
        // Waits up to 5 seconds for the group chat flag, the sign that the refreshed list was
        // applied.
        for (long end = System.currentTimeMillis() + 5000; !cos.getCosSettings().cos.isGroupIMAllowed && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        assertTrue(cos.getCosSettings().cos.isGroupIMAllowed);
        // An extra 2 seconds gives any unwanted logout time to happen before the session count is
        // checked.
        running.host.nextStarted(settings, 2000);
        assertEquals(1, running.server.sessions().size());
        // Voicemail is taken away: the next refresh logs the account out.
        mashups.set(0, "Accession Mobile [Vid + CJ + CTD + IM + GroupIM + CH + CT + TWC]");
        Shadows.shadowOf(settings).clickMenuItem(R.id.settings_refresh);
        // After the second refresh this waits up to 8 seconds for the server's session map to
        // empty.
        for (long end = System.currentTimeMillis() + 8000; !running.server.sessions().isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        // The voicemail flag also changed, so the logout came together with taking in the new
        // list.
        assertFalse(cos.getCosSettings().cos.isVoicemailAllowed);
        assertTrue(running.server.sessions().isEmpty());
    }

    @Test
    public void classOfServiceOptionsGrantOnlyWhatTheirRulesAllow() throws Exception {
        // The same ClassOfService object, reached through the app's static contact provider, takes
        // four data sets in turn, each passed with null and true.
        max.ClassOfService cos = com.cysadex.global.App.contactProvider.getQueueHolder().mailbox.getSubscriberInformation().getCos();
        // No option list: the default set, without chat; the ICM level makes it ICM, which rules out BCM.
        cos.processData(cosData("Accession Mobile", "icm", true), null, true);
        assertTrue(cos.isVideoCallAllowed() && cos.isClickToDialAllowed() && cos.isIcmAllowed() && cos.isVoipAllowed());
        assertFalse(cos.isImAllowed() || cos.isEcmAllowed() || cos.isBcmAllowed());
        // Group chat and SMS need chat; click-to-dial needs the provider's remote flag too.
        cos.processData(cosData("Accession Mobile [GroupIM + SMS + CTD + ECM]", "ecm", false), null, true);
        assertFalse(cos.isGroupImAllowed() || cos.isSmsAllowed() || cos.isClickToDialAllowed() || cos.isVideoCallAllowed());
        assertTrue(cos.isEcmAllowed());
        // No phone service masks the phone features, not chat.
        cos.processData(cosData("Accession Mobile [IM + SMS + VVM + CTD + noPhoneService]", "ecm", true), null, true);
        assertTrue(cos.isImAllowed());
        assertFalse(cos.isSmsAllowed() || cos.isVoicemailAllowed() || cos.isClickToDialAllowed() || cos.isVoipAllowed() || cos.isEcmAllowed());
        // Meetings alone: no phone or chat at all.
        cos.processData(cosData("AccessionMeeting", "ecm", true), null, true);
        assertTrue(cos.isMeetingAllowed());
        assertFalse(cos.isVoipAllowed() || cos.isImAllowed() || cos.isVoicemailAllowed());
    }

    /**
     * Builds the JSON that processData reads: a one-element mashup list plus fixed flags that are
     * all true. Only the mashup text, the service level and the remote click-to-dial flag vary.
     * For example, the second case passes "ecm" and false, so click-to-dial stays off even though
     * ClickToDialAllowed is true.
     */
    private static org.json.JSONObject cosData(String mashup, String level, boolean remote) throws Exception {
        return new org.json.JSONObject().put("SubscribedMashups", new org.json.JSONArray().put(mashup))
                .put("MessagingAllowed", true).put("ClickToDialAllowed", true).put("ClickToDialRemoteAllowed", remote)
                .put("IchAvailable", true).put("IchServiceLevel", level).put("IctAllowed", true).put("CallLogEnabled", true);
    }

    @Test
    public void sessionEndedByTheProviderIsRenewedByTheNextRefresh() throws Exception {
        Activity settings = Robolectric.buildActivity(StandaloneSettingsActivity.class).setup().get();
        running.host.nextStarted(settings, 500);
        // The id of setUp's session is kept. Clearing the server's map then ends that session
        // without the app being told.
        String first = running.server.sessions().keySet().iterator().next();
        running.server.sessions().clear();
        java.util.List<Object> mashups = (java.util.List<Object>) ((java.util.Map<String, Object>)
                running.server.serviceData("5550001002").get("ClassOfService")).get("SubscribedMashups");
        // The changed list gives the poll below a visible sign that the refresh completed.
        mashups.set(0, "Accession Mobile [Vid + CJ + CTD + IM + GroupIM + VVM + CH + CT + TWC]");
        AccountSettings cos = KoinJavaComponent.get(AccountSettings.class);
        Shadows.shadowOf(settings).clickMenuItem(R.id.settings_refresh);
        for (long end = System.currentTimeMillis() + 8000; !cos.getCosSettings().cos.isGroupIMAllowed && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        assertTrue(cos.getCosSettings().cos.isGroupIMAllowed);
        // Exactly one session exists and its id is new, so the refresh logged in again instead of
        // reusing the cleared session.
        assertEquals(1, running.server.sessions().size());
        assertFalse(running.server.sessions().containsKey(first));
    }

    @Test
    public void passwordChangeRefusedForAWrongOldPasswordThenAccepted() throws Exception {
        Activity settings = Robolectric.buildActivity(StandaloneSettingsActivity.class).setup().get();
        running.host.nextStarted(settings, 500);
        // Opens the change password dialog; the next call gives it up to 200 ms to show.
        settings.findViewById(R.id.changePasswordView).performClick();
        running.host.nextStarted(settings, 200);
        // This same dialog is reused for both submissions, so it must still accept input after a
        // refused attempt.
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();

        submitPasswords(settings, change, "Wrong9pass", "Bob3pass");
        // A null check for the new password means the server store did not take it.
        assertNull(running.server.store().checkPassword("5550001002", "Bob3pass"));
        // The refusal is shown as a fragment tagged "changepwdfailed". Its positive button is
        // pressed to close it before the retry.
        assertNotNull(((StandaloneSettingsActivity) settings).getSupportFragmentManager().findFragmentByTag("changepwdfailed"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With the right old password the store now accepts the new one.
        submitPasswords(settings, change, "Bob2pass", "Bob3pass");
        assertNotNull(running.server.store().checkPassword("5550001002", "Bob3pass"));
        assertEquals(settings.getString(R.string.change_password_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void removingTheAccountEndsTheSessionClearsTheEnginesProvisioningAndLeadsToLogin() throws Exception {
        Activity settings = Robolectric.buildActivity(StandaloneSettingsActivity.class).setup().get();
        running.host.nextStarted(settings, 500);
        // Precondition: login left provisioning data in the store that removal must clear.
        assertNotNull(KoinJavaComponent.get(PpsDataStore.class).getPpsData());
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // The account added by login, taken as the first of the app's account type.
        android.accounts.Account account = accounts.getAccountsByType(AccountTypes.ACCOUNT_TYPE)[0];
        // Android deletes an account's tokens with it; Robolectric's account manager keeps them.
        accounts.invalidateAuthToken(AccountTypes.ACCOUNT_TYPE, accounts.peekAuthToken(account, AccountTypes.ACCOUNT_TYPE));
        // Removal happens outside the app. The loop waits up to 5 seconds for the app to react by
        // clearing the provisioning data.
        accounts.removeAccountExplicitly(account);
        for (long end = System.currentTimeMillis() + 5000;
                KoinJavaComponent.get(PpsDataStore.class).getPpsData() != null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        assertTrue(running.server.sessions().isEmpty());
        assertNull(KoinJavaComponent.get(PpsDataStore.class).getPpsData());
        // Opened again from the launcher, the app asks for a login.
        Activity splash = Robolectric.buildActivity(com.cysadex.global.frontend.SplashScreenActivity.class).setup().get();
        // A fresh splash screen must start LoginActivity within 5 seconds; a null intent here
        // fails with an exception instead.
        assertEquals(LoginActivity.class.getName(), running.host.nextStarted(splash, 5000).getComponent().getClassName());
    }

    @Test
    public void securityEmailChangeRefusesAnInvalidAddressThenReachesTheProvider() throws Exception {
        Activity settings = Robolectric.buildActivity(StandaloneSettingsActivity.class).setup().get();
        running.host.nextStarted(settings, 500);
        settings.findViewById(R.id.securityEmailView).performClick();
        running.host.nextStarted(settings, 200);
        // The dialog's password box is filled once with the current password and kept for both
        // submissions.
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        ((PasswordBox) change.findViewById(R.id.password_entry_box)).getPassword().setText("Bob2pass");

        // An address with nothing after the at sign is refused with an error message in a new
        // dialog, which is what submitEmail waits for.
        submitEmail(settings, change, "robert@");
        assertEquals(settings.getString(R.string.ERROR_CHANGE_SECURITY_EMAIL_INVALID), messageShown());
        submitEmail(settings, change, "robert@example.com");
        // The provider's service data now holds the address under the security key, compared
        // through the map's string form.
        assertEquals("{SecurityAddress=robert@example.com}",
                String.valueOf(running.server.serviceData("5550001002").get("Meta_Subscriber_MetaSphere_MessageSecurity")));
    }

    private void submitEmail(Activity settings, AlertDialog change, String address) throws Exception {
        // before is the dialog on top now. The loop ends once a different dialog is the latest or
        // after 5 seconds, and on timeout the caller's assertion fails.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.security_email_entry_box)).setText(address);
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 5000;
                ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
    }

    /**
     * Reads the message view of the newest dialog; a dialog without android.R.id.message would
     * make this throw.
     */
    private static String messageShown() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The user fills the change password dialog and presses OK; the app runs until it answers. */
    private void submitPasswords(Activity settings, AlertDialog change, String old, String replacement) throws Exception {
        // Same approach as submitEmail: the answer counts as arrived once a dialog newer than
        // before shows.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // The boxes read current, new, confirm, each saying what it takes.
        android.view.View form = change.getWindow().getDecorView();
        // The boxes are found by the hint text they show rather than by id.
        EditText current = AppHost.boxSaying(form, settings.getString(R.string.change_password_old_hint));
        EditText fresh = AppHost.boxSaying(form, settings.getString(R.string.change_password_new_hint));
        EditText confirm = AppHost.boxSaying(form, settings.getString(R.string.change_password_confirm_hint));
        // Checks that the three boxes appear from top to bottom in the order current, new,
        // confirm.
        AppHost.assertReadDown(current, fresh, confirm);
        current.setText(old);
        fresh.setText(replacement);
        // Confirm always equals the new password, so only the old password decides whether the
        // change is accepted.
        confirm.setText(replacement);
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 5000;
                ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
    }
}
