/*
 * Runs the login flows end to end in Robolectric against the test server held by the RunningApp
 * rule. The flows covered are splash to login to the main screen or the tutorial, login from a
 * scanned QR link, choosing a service provider, aged and soon-expiring passwords, and the SIM
 * check. Tests pick a case by editing the server's per-account data in
 * running.server.store().serviceData before logging in. They then step through screens by building
 * each started Intent's activity. Waits are polling loops around running.host.nextStarted, which
 * returns the next started Intent or null within the given milliseconds. The helpers loginScreen,
 * logIn, logInWithPasswordChangedDaysAgo and changedDaysAgo are shared by several tests.
 */
package com.cysadex.login.frontend;

import com.cysadex.qrscanner.frontend.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import max.ServiceProviderSelectionActivity;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import androidx.viewpager.widget.ViewPager;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.engine.AppService;
import com.cysadex.global.frontend.SplashScreenActivity;
import max.AccountTypes;
import max.NotificationState;
import max.SipRegistrationManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.AppHost;
import start.RunningApp;

/** Logging in from the launcher, against the provider replacement the branding points at. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The rule gives each test a host and a server, reached through its fields.
     */
    @Rule
    public final RunningApp running = new RunningApp();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application is kept for AccountManager lookups, string and colour resources, and
        // system services.
        app = RuntimeEnvironment.getApplication();
        // Permissions and terms are settled up front, so the splash screen's next start is the
        // login screen, which loginScreen asserts.
        running.host.allowPermissions();
        running.host.acceptTerms();
    }


    @Test
    public void loginFromLauncherNeedsTheRightPasswordThenOpensMainScreenAndRegisters() throws Exception {
        Activity login = loginScreen();
        // With a wrong password, nothing starts within 10 s, the login screen stays open and no
        // account is added to AccountManager.
        assertNull(logIn(login, "5550001002", "wrong"));
        assertFalse(login.isFinishing());
        assertEquals(0, AccountManager.get(app).getAccountsByType(AccountTypes.ACCOUNT_TYPE).length);

        // The same login screen is reused for the right password, which leads to the main screen
        // and exactly one account of the app's type.
        Intent next = logIn(login, "5550001002", "Bob2pass");
        assertNotNull(next);
        assertEquals("com.cysadex.main.frontend.MainActivity", next.getComponent().getClassName());
        assertEquals(1, AccountManager.get(app).getAccountsByType(AccountTypes.ACCOUNT_TYPE).length);

        // The main screen gets its tabs once it is bound to the engine: one page for each, and each
        // tab opens its page.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // The returned Intent is ignored here. The call only gives the main screen time to bind to
        // the engine and build its tabs.
        running.host.nextStarted(main, 1000);
        AHBottomNavigation tabs = main.findViewById(R.id.bottomNavigation);
        ViewPager pages = main.findViewById(R.id.activityMainViewPager);
        assertTrue(tabs.getItemsCount() > 1);
        assertEquals(tabs.getItemsCount(), pages.getAdapter().getCount());
        // Each tab is selected in turn, from the last down to the first. After each selection
        // there is a short pause before checking that the pager followed.
        for (int tab = tabs.getItemsCount() - 1; tab >= 0; tab--) {
            tabs.setCurrentItem(tab);
            running.host.nextStarted(main, 300);
            assertEquals(tab, pages.getCurrentItem());
        }
        // With the main screen open, the app remembers that an account has logged in.
        assertTrue(AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn", false));

        // Signed in on Wi-Fi, the engine registers with the SIP running.server.
        SipRegistrationManager sip = (SipRegistrationManager) AppService.instance.core.sipManager;
        // Polls every 200 ms for up to 5 s until SIP registration is ACTIVE. The cast assumes the
        // engine's sipManager is a SipRegistrationManager. If the deadline passes, the assertion
        // below reports the last state seen.
        for (long end = System.currentTimeMillis() + 5000;
                sip.registrationState != NotificationState.ACTIVE && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals(NotificationState.ACTIVE, sip.registrationState);
    }

    @Test
    public void firstLoginWithMeetingsAndCallPushShowsTheTutorialOnceThenTheMainScreen() throws Exception {
        // A first login with this account leads to the tutorial instead of the main screen.
        Intent next = logIn(loginScreen(), "5550001001", "Alice1pass");
        assertEquals(com.cysadex.tutorial.frontend.TutorialActivity.class.getName(), next.getComponent().getClassName());
        Activity tutorial = Robolectric.buildActivity(com.cysadex.tutorial.frontend.TutorialActivity.class, next).setup().get();
        running.host.nextStarted(tutorial, 300);
        // Welcome, meetings and pull, each page with its words and picture.
        ViewPager pages = tutorial.findViewById(R.id.tutorialPager);
        // The tutorial has exactly three pages.
        assertEquals(3, pages.getAdapter().getCount());
        // The page dots, drawn in the inverted icon tint, stand on a background of another colour.
        android.graphics.drawable.Drawable behindDots = tutorial.findViewById(R.id.tutorialCircleIndicator).getBackground();
        assertTrue(behindDots instanceof android.graphics.drawable.ColorDrawable);
        assertNotEquals(app.getColor(R.color.BRAND_ICON_TINT_INVERT), ((android.graphics.drawable.ColorDrawable) behindDots).getColor());
        // The welcome page reads picture, title, intro.
        android.view.View welcome = ((androidx.fragment.app.FragmentActivity) tutorial).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tutorialPager + ":0").getView();
        AppHost.assertReadDown(welcome.findViewById(R.id.tutorial_welcome_image),
                welcome.findViewById(R.id.tutorial_welcome_title), welcome.findViewById(R.id.tutorial_welcome_intro));
        // Starting from page 0, each pass moves the pager on by one. Page 1 must show the meetings
        // title and page 2 the pull title, and each page's image must have a drawable.
        for (String title : new String[] {app.getString(R.string.tutorial_ameet_title), app.getString(R.string.tutorial_pull_title)}) {
            pages.setCurrentItem(pages.getCurrentItem() + 1);
            running.host.nextStarted(tutorial, 200);
            android.view.View page = ((androidx.fragment.app.FragmentActivity) tutorial).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.tutorialPager + ":" + pages.getCurrentItem()).getView();
            assertEquals(title, ((android.widget.TextView) page.findViewById(R.id.tutorial_title)).getText().toString());
            assertNotNull(((android.widget.ImageView) page.findViewById(R.id.tutorial_image)).getDrawable());
        }
        tutorial.findViewById(R.id.tutorialCloseButton).performClick();
        // Closing the tutorial must start the main screen within 1 s.
        assertEquals("com.cysadex.main.frontend.MainActivity", running.host.nextStarted(tutorial, 1000).getComponent().getClassName());
        // Not shown again.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A fresh splash screen now goes straight to the main screen, which shows the tutorial is
        // remembered as seen.
        assertEquals("com.cysadex.main.frontend.MainActivity", running.host.nextStarted(splash, 3000).getComponent().getClassName());
    }

    @Test
    public void loginScreenShowsTheNumberPasswordAndLoginButton() throws Exception {
        Activity login = loginScreen();
        // Each lies within the window (views taking the screen's whole height pushed them off it).
        for (int id : new int[] {R.id.loginButton, R.id.password_entry_box, R.id.rememberPassword}) {
            // getGlobalVisibleRect returns false when no part of the view is visible, so each of
            // the three views must at least partly show on screen.
            assertTrue(login.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
        }
    }

    @Test
    public void loginScreenReadsFromItsToolbarDownToTheLoginButton() throws Exception {
        Activity login = loginScreen();
        // The views are given in the order they should read from top to bottom.
        AppHost.assertReadDown(login.findViewById(R.id.login_toolbar), login.findViewById(R.id.userId),
                login.findViewById(R.id.password_entry_box), login.findViewById(R.id.loginButton));
    }

    @Test
    public void scannedLoginLinkFillsTheNumberAndLogsIn() throws Exception {
        // The test calls the scanner's result callback directly with a zxing Result, with no raw
        // bytes and no result points, instead of using the camera.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The scanner library hands over what the camera read; the link carries the login details.
        String link = "https://login.example/start?android_id=test-telco&subscriber=5550001002&password=Bob2pass";
        // The QR text is an outer URL whose "link" query parameter holds the login link.
        // Uri.encode escapes the link's ?, & and =, so the whole link stays one parameter value.
        scanner.handleResult(new Result("https://qr.target.example/?link=" + Uri.encode(link), null, null,
                BarcodeFormat.QR_CODE));
        // The scanner must hand over to LoginActivity. That Intent carries the details, which are
        // checked as the prefilled number below.
        Intent intent = running.host.nextStarted(scanner, 3000);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("5550001002", ((EditText) login.findViewById(R.id.userId)).getText().toString());
        // No click is made. The login must go on by itself and reach the main screen within 10 s,
        // leaving exactly one session on the server.
        Intent next = running.host.nextStarted(login, 10000);
        assertEquals("com.cysadex.main.frontend.MainActivity", next.getComponent().getClassName());
        assertEquals(1, running.server.sessions().size());
    }

    @Test
    public void choosingAServiceProviderFetchesItsBrandingAndGoesOnToLogin() throws Exception {
        ServiceProviderSelectionActivity choose = Robolectric.buildActivity(ServiceProviderSelectionActivity.class).setup().get();
        ListView providers = choose.findViewById(R.id.selectionListView);
        // The list's adapter stays null until the provider directory has loaded, so this polls for
        // up to 5 s.
        for (long end = System.currentTimeMillis() + 5000;
                providers.getAdapter() == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(choose, 200);
        }
        // The directory's hidden entry is not offered.
        assertEquals(1, providers.getAdapter().getCount());
        // The adapter's item is compared directly with the provider's display name string.
        assertEquals("Test Telco", providers.getAdapter().getItem(0));
        // The shadow's performItemClick runs the list's item click handling for position 0, as a
        // tap on that row would.
        Shadows.shadowOf(providers).performItemClick(0);
        // The 5 s wait covers fetching the chosen provider's branding before the login screen
        // starts.
        Intent next = running.host.nextStarted(choose, 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void agedPasswordAtLoginIsChangedFromTheNotification() throws Exception {
        // Each server account is a map keyed by section name. The base-information section is
        // changed in place, so the server reports the password as aged when this account logs in.
        java.util.Map<String, Object> info = (java.util.Map<String, Object>)
                running.server.store().serviceData.get("5550001002").get("Msph_Subscriber_BaseInformation");
        info.put("IsPasswordAged", true);
        Activity login = loginScreen();
        AppHost.logIn(login, "5550001002", "Bob2pass");
        ShadowNotificationManager notifications = Shadows.shadowOf(app.getSystemService(NotificationManager.class));
        // Polls every 200 ms for up to 10 s for the notification with id 12124.
        for (long end = System.currentTimeMillis() + 10000;
                notifications.getNotification(12124) == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(login, 200);
        }
        Notification expired = notifications.getNotification(12124);
        assertEquals("Your password has expired", String.valueOf(expired.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The account is locked, not logged out: tapping the notification opens the screen that sends the new one.
        Activity change = Robolectric.buildActivity(com.cysadex.login.changepassword.ChangeExpiredPasswordActivity.class,
                Shadows.shadowOf(expired.contentIntent).getSavedIntent()).setup().get();
        running.host.nextStarted(change, 300);
        assertFalse(change.isFinishing());
        // All three password boxes must be at least partly on screen.
        for (int id : new int[] {R.id.oldPasswordEntryBox, R.id.newPasswordEntryBox, R.id.confirmPasswordEntryBox}) {
            assertTrue(change.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
        }
        ((EditText) change.findViewById(R.id.oldPasswordEntryBox)).setText("Bob2pass");
        ((EditText) change.findViewById(R.id.newPasswordEntryBox)).setText("Bob7pass");
        ((EditText) change.findViewById(R.id.confirmPasswordEntryBox)).setText("Bob7pass");
        change.findViewById(R.id.changePasswordButton).performClick();
        // After the button is pressed, this polls the server for up to 5 s until it accepts the
        // new password. checkPassword gives null for a password that does not match.
        for (long end = System.currentTimeMillis() + 5000;
                running.server.store().checkPassword("5550001002", "Bob7pass") == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(change, 200);
        }
        assertNotNull(running.server.store().checkPassword("5550001002", "Bob7pass"));
    }

    @Test
    public void simCheckRefusesAnotherSimAtLoginAndLogsOutWhenTheSimChanges() throws Exception {
        // The provider allows only SIMs of networks 510-11 and 510-28 for this account.
        ((java.util.List<Object>) ((java.util.Map<String, Object>) running.server.store().serviceData.get("5550001002")
                .get("ClassOfService")).get("SubscribedMashups")).add("SimCheck[51011+51028]");
        org.robolectric.shadows.ShadowTelephonyManager sim =
                Shadows.shadowOf(app.getSystemService(android.telephony.TelephonyManager.class));
        // 51099 is not one of the allowed codes, so this first login must be refused.
        sim.setSimOperator("51099");
        Activity login = loginScreen();
        assertNull(logIn(login, "5550001002", "Bob2pass"));
        // The refusal is the latest dialog. Its message is the unsupported-SIM text filled in with
        // the provider name taken from BrandingUtils through Koin.
        android.widget.TextView refusal = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.unsupported_sim_notify_body,
                org.koin.java.KoinJavaComponent.get(max.BrandingUtils.class).getServiceProviderName()), refusal.getText().toString());

        // 51028 is in the allowed list, so the same login screen now reaches the main screen.
        sim.setSimOperator("51028");
        Intent main = logIn(login, "5550001002", "Bob2pass");
        assertEquals("com.cysadex.main.frontend.MainActivity", main.getComponent().getClassName());
        // The settings screen is opened to watch for what starts next. The server's session count
        // taken here is the baseline for the logout check.
        Activity settings = Robolectric.buildActivity(com.cysadex.settings.frontend.StandaloneSettingsActivity.class).setup().get();
        running.host.nextStarted(settings, 500);
        int sessions = running.server.sessions().size();

        // The SIM is swapped, and the timer WorkManager keeps for the check elapses.
        sim.setSimOperator("51099");
        // A successful login must leave unique work named "SimCheck" enqueued. get(0) needs at
        // least one entry for that name.
        assertEquals(androidx.work.WorkInfo.State.ENQUEUED, androidx.work.WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("SimCheck").get().get(0).getState());
        // The worker is built and run directly instead of waiting for its timer. It gets a random
        // id, empty input, no tags, an executor that runs tasks on the calling thread, and null
        // for the rest.
        new com.cysadex.util.InvalidSimWorker(app, new androidx.work.WorkerParameters(java.util.UUID.randomUUID(),
                androidx.work.Data.EMPTY, java.util.List.of(), new androidx.work.WorkerParameters.RuntimeExtras(), 1, 0,
                Runnable::run, null, null, null, null)).doWork();
        Intent opened = null;
        // Polls every 200 ms for up to 8 s until a screen has been started and the server's
        // session count has changed. The last non-null Intent is kept, because later polls return
        // null.
        for (long end = System.currentTimeMillis() + 8000;
                (opened == null || running.server.sessions().size() == sessions) && System.currentTimeMillis() < end; ) {
            Intent next = running.host.nextStarted(settings, 200);
            opened = next != null ? next : opened;
        }
        // Exactly one session fewer shows a logout. Reopening the login screen and posting
        // notification 391 with the unsupported-SIM title complete the response.
        assertEquals(sessions - 1, running.server.sessions().size());
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        Notification told = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(391);
        assertEquals(app.getString(R.string.unsupported_sim_notify_title),
                String.valueOf(told.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void passwordCloseToExpiryIsWarnedOfOnTheNextScreen() throws Exception {
        // The maximum age is 90 days and the change was 87 days ago, so 3 days remain. The
        // expected title is the plural string for quantity 3, formatted with 3.
        logInWithPasswordChangedDaysAgo(87);
        Activity settings = Robolectric.buildActivity(com.cysadex.settings.frontend.StandaloneSettingsActivity.class).setup().get();
        // The warning appears as a dialog over the first screen opened after login.
        running.host.nextStarted(settings, 300);
        android.widget.TextView title = org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getResources().getQuantityString(R.plurals.password_expiration_dialog_title, 3, 3),
                title.getText().toString());
        // "Change now" opens settings on the change password dialog.
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts SettingsActivity. Built from that Intent, the activity must
        // hold a fragment tagged "ChangePassword".
        Intent change = running.host.nextStarted(settings, 300);
        androidx.fragment.app.FragmentActivity changeSettings = Robolectric.buildActivity(
                com.cysadex.settings.frontend.SettingsActivity.class, change).setup().get();
        running.host.nextStarted(changeSettings, 300);
        assertNotNull(changeSettings.getSupportFragmentManager().findFragmentByTag("ChangePassword"));
    }

    @Test
    public void passwordExpiringDuringTheSessionLeadsToTheExpiredScreenWhichSendsTheNewOne() throws Exception {
        // At 89 days the password is still valid, so the login succeeds. Overwriting the app's
        // stored date to 91 days then puts it past the 90-day limit.
        logInWithPasswordChangedDaysAgo(89);
        // Two days pass: the date the app stored is now 91 days old.
        new max.ExpirationPreferences().putString("PREFERENCE_PASSWORD_CHANGE_DATE", changedDaysAgo(91));
        Activity settings = Robolectric.buildActivity(com.cysadex.settings.frontend.StandaloneSettingsActivity.class).setup().get();
        // Opening any screen now redirects to the expired-password screen.
        Intent redirect = running.host.nextStarted(settings, 300);
        assertEquals(com.cysadex.login.changepassword.ChangeExpiredPasswordActivity.class.getName(), redirect.getComponent().getClassName());
        Activity expired = Robolectric.buildActivity(com.cysadex.login.changepassword.ChangeExpiredPasswordActivity.class, redirect).setup().get();
        // The screen does not start itself again.
        assertNull(running.host.nextStarted(expired, 300));
        assertFalse(expired.isFinishing());
        ShadowNotificationManager notifications = Shadows.shadowOf(app.getSystemService(NotificationManager.class));
        // Notification 12124, the one the aged-password test waits for, is up while the password
        // is expired.
        assertNotNull(notifications.getNotification(12124));
        ((EditText) expired.findViewById(R.id.oldPasswordEntryBox)).setText("Bob2pass");
        ((EditText) expired.findViewById(R.id.newPasswordEntryBox)).setText("Bob5pass");
        ((EditText) expired.findViewById(R.id.confirmPasswordEntryBox)).setText("Bob6pass");
        // The new and confirm boxes hold different values, so the first press must give a mismatch
        // dialog, and no change may reach the server.
        expired.findViewById(R.id.changePasswordButton).performClick();
        running.host.nextStarted(expired, 100);
        // A mismatch is told under a title that fits it, not as a change made.
        assertEquals("Change password", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((EditText) expired.findViewById(R.id.confirmPasswordEntryBox)).setText("Bob5pass");
        expired.findViewById(R.id.changePasswordButton).performClick();
        for (long end = System.currentTimeMillis() + 5000;
                running.server.store().checkPassword("5550001002", "Bob5pass") == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(expired, 200);
        }
        assertNotNull(running.server.store().checkPassword("5550001002", "Bob5pass"));
        // After the success message, pressing its positive button must finish the screen and
        // cancel notification 12124.
        running.host.nextStarted(expired, 300);
        assertEquals(app.getString(R.string.change_password_success), ((android.widget.TextView)
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        running.host.nextStarted(expired, 100);
        assertTrue(expired.isFinishing());
        assertNull(notifications.getNotification(12124));
    }

    /** Bob logs in; the provider's passwords last 90 days, and his was changed the given days ago. */
    private void logInWithPasswordChangedDaysAgo(int days) throws Exception {
        // The account 5550001002 gets a 90-day maximum password age and a change date the given
        // number of days back. The account then logs in through the host helper.
        java.util.Map<String, Object> bob = running.server.store().serviceData.get("5550001002");
        ((java.util.Map<String, Object>) bob.get("ClassOfService")).put("MaxPasswordAge", 90);
        ((java.util.Map<String, Object>) bob.get("Msph_Subscriber_BaseInformation")).put("PasswordChangedDate", changedDaysAgo(days));
        running.host.logInAndRegister("5550001002", "Bob2pass");
    }

    /** A provider date (as PasswordChangedDate) the given number of days ago. */
    private static String changedDaysAgo(int days) {
        // Counts back whole days from the current UTC time. The pattern's xxx prints the offset as
        // +00:00, never as Z, so the result ends in something like ".123+00:00".
        return java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).minusDays(days)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx"));
    }

    /** The launcher asks the account manager for an account, whose authenticator opens login. */
    private Activity loginScreen() throws Exception {
        // Fails the test unless the splash screen starts LoginActivity within 5 s. The login
        // activity is then built from that same Intent.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent intent = running.host.nextStarted(splash, 5000);
        assertNotNull(intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Returns the Intent the login screen starts within 10 s, or null when nothing starts, which
     * is what a refused login gives.
     */
    private Intent logIn(Activity login, String number, String password) throws Exception {
        AppHost.logIn(login, number, password);
        return running.host.nextStarted(login, 10000);
    }
}
