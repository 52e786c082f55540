package start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.call.frontend.MakeCallActivity;
import com.cysadex.engine.AppService;
import com.cysadex.login.frontend.LoginActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import max.ActiveCallId;
import max.LoginPrefs;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.engine.ShadowPJSUA;

/**
 * Plays Android's part in running the app's services under Robolectric, which records started and
 * bound services but runs none: a service is created once, on its first start or bind, each start
 * intent reaches its onStartCommand, and binds are answered with the service's own binder.
 */
public final class AppHost {
    private final Application app;
    private final ShadowApplication shadow;
    private final Map<String, Service> services = new HashMap<>();
    /** The binders of the bound services that are running, by class name, for peekService. */
    static final Map<String, IBinder> BINDERS = new HashMap<>();
    private int startId;

    public AppHost(Application app) throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        this.app = app;
        this.shadow = Shadows.shadowOf(app);
        // Each run is a new process: no account authenticator is left from an earlier one (the
        // JVM keeps statics across Robolectric's runs).
        max.AccountAuthenticator.Companion.setInstance(null);
        java.lang.reflect.Field cached = com.cysadex.engine.AccountAuthenticatorService.class.getDeclaredField("authenticator");
        cached.setAccessible(true);
        cached.set(null, null);
        // Nor the contact caches of an earlier run.
        max.ContactNumberLookup.cache.clear();
        max.ContactNameFormatter.cache.clear();
        max.RawContactResolver.rawIdCache.clear();
        max.PermissionManager.Companion.setContactsServiceStarted(false);
        max.ChatMessageStore.clear();
        // The device is on Wi-Fi; Robolectric's default network is mobile data.
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Android creates the declared content providers when the process starts; Robolectric only
        // when one is first queried, so androidx.startup's initializers would never run.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        // The device's own contacts, which Robolectric's device lacks.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
    }

    /**
     * The running service that the app's screens bind to: Robolectric creates and binds it
     * (robolectric.bindRealServices), and the start intents that follow reach the same instance.
     */
    public Service bound(String serviceClass) throws ReflectiveOperationException {
        Intent intent = new Intent().setClassName(app, serviceClass);
        IBinder[] binder = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) { binder[0] = service; }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The binder is an inner class of the service: its outer instance is the service.
        java.lang.reflect.Field outer = binder[0].getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        Service service = (Service) outer.get(binder[0]);
        services.put(serviceClass, service);
        BINDERS.put(serviceClass, binder[0]);
        return service;
    }

    /** The user allows every permission the app asks for. */
    public void allowPermissions() throws PackageManager.NameNotFoundException {
        shadow.grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The user accepted the terms at sign-up, recorded as the sign-up screen records it. */
    public void acceptTerms() {
        LoginPrefs prefs = KoinJavaComponent.get(LoginPrefs.class);
        prefs.setBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.Signup", true);
        prefs.setBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsEULA", true);
    }

    /** The user types a number and password on the login screen and presses its login button. */
    public static void logIn(Activity login, String number, String password) {
        ((EditText) login.findViewById(R.id.userId)).setText(number);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /**
     * The user, allowing what the app asks, logs in on a fresh login screen; the app runs until the account is logged in,
     * the engine registered and the login screen finished (at most 10 s).
     */
    public void logInAndRegister(String number, String password)
            throws ClassNotFoundException, InterruptedException, PackageManager.NameNotFoundException {
        allowPermissions();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        logIn(controller.get(), number, password);
        for (long end = System.currentTimeMillis() + 10000;
                (ActiveCallId.get() == -1 || ShadowPJSUA.current() == null || !ShadowPJSUA.current().isRegistered()
                        || !controller.get().isFinishing()) && System.currentTimeMillis() < end; ) {
            nextStarted(controller.get(), 200);
        }
        controller.pause().stop().destroy();
    }

    /**
     * Runs the app for up to millis until an activity is started, from the given one or from the
     * application, and returns its intent; null when none was.
     */
    public Intent nextStarted(Activity activity, long millis) throws ClassNotFoundException, InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            settle();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadow.getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * The call the app starts from the given screen: MakeCallActivity opens and the engine dials.
     * Returns the address of the engine's call.
     */
    public String dialledFrom(Activity from) throws ClassNotFoundException, InterruptedException {
        Intent making = nextStarted(from, 3000);
        org.junit.Assert.assertEquals(MakeCallActivity.class.getName(), making.getComponent().getClassName());
        Activity makeCall = Robolectric.buildActivity(MakeCallActivity.class, making).setup().get();
        for (long end = System.currentTimeMillis() + 3000;
                ShadowPJSUA.current().calls().isEmpty() && System.currentTimeMillis() < end; ) {
            nextStarted(makeCall, 200);
        }
        return ShadowPJSUA.current().calls().values().iterator().next().remoteUri;
    }

    /** The count the app last put on its launcher icon; -1 before any. */
    public static int badge(Application app) {
        int count = -1;
        for (android.content.Intent sent : org.robolectric.Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    /** The first list under the view whose first row holds a view with the given id; null if none. */
    public static android.widget.ListView listOfRows(android.view.View view, int rowViewId) {
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            if (list.getAdapter() != null && list.getCount() > 1
                    && list.getAdapter().getView(0, null, list).findViewById(rowViewId) != null) {
                return list;
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = listOfRows(((android.view.ViewGroup) view).getChildAt(i), rowViewId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown rows under the view that carry no name (a settings row, header, check box row or forwarding number row without a title) or a placeholder word for one. */
    public static java.util.List<String> unnamedRows(android.view.View view) {
        java.util.List<String> found = new ArrayList<>();
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return found;
        }
        int titleId = view instanceof com.cysadex.settings.frontend.SettingsHeaderView ? R.id.settings_header_view_title
                : view instanceof com.cysadex.common.frontend.TextAndCheckboxView ? R.id.checkbox_title
                : view instanceof com.cysadex.callmanager.frontend.CallManagerForwardingNumberView ? R.id.forwarding_number_title : 0;
        boolean row = titleId != 0 || view instanceof com.cysadex.settings.frontend.SettingsView;
        String name = view instanceof com.cysadex.settings.frontend.SettingsView
                ? ((com.cysadex.settings.frontend.SettingsView) view).getName()
                : titleId != 0 ? ((android.widget.TextView) view.findViewById(titleId)).getText().toString()
                : view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : "";
        if (row && name.matches("|null") || name.matches("(?i).*(check ?box|radio).*")) {
            found.add((view.getId() == android.view.View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()))
                    + " \"" + name + "\"");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(unnamedRows(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The entry box under the view that shows the word (its hint) to say what goes in it; fails if none does. */
    public static EditText boxSaying(android.view.View view, String word) {
        EditText box = boxFound(view, word);
        org.junit.Assert.assertNotNull("No entry box says \"" + word + "\"", box);
        return box;
    }

    private static EditText boxFound(android.view.View view, String word) {
        if (view instanceof EditText && word.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText box = boxFound(((android.view.ViewGroup) view).getChildAt(i), word);
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    /** The views read from the top of the window down: each stands below the one before. */
    public static void assertReadDown(android.view.View... views) {
        int above = Integer.MIN_VALUE;
        for (android.view.View view : views) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            org.junit.Assert.assertTrue(view.getResources().getResourceEntryName(view.getId()) + " is not below the view before it", at[1] > above);
            above = at[1];
        }
    }

    /** The id of the phone's raw contact that the app keeps with sync1 kind and the source id. */
    public static long rawContactOf(String kind, String sourceId) {
        try (android.database.Cursor row = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                android.provider.ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id"}, "sync1=? AND sourceid=?", new String[] {kind, sourceId}, null)) {
            org.junit.Assert.assertTrue(kind + " " + sourceId, row.moveToFirst());
            return row.getLong(0);
        }
    }

    /** How many rows the app's or the phone's provider has at uri (that the selection picks). */
    public static int rowsOf(android.net.Uri uri, String selection, String... args) {
        try (android.database.Cursor rows = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null)) {
            return rows == null ? 0 : rows.getCount();
        }
    }

    /** Long-presses the row and picks the item with the given id from the context menu it shows. */
    public static void chooseFromContextMenu(android.view.View row, int itemId) {
        row.performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertNotNull(menu);
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((android.view.MenuItem) items.getItem(i)).getItemId() == itemId) {
                Shadows.shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("No menu item " + itemId);
    }

    /** A host with the engine service created, bound and settled, as the app has it once started. */
    public static AppHost running(Application app) throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        AppHost host = new AppHost(app);
        host.bound(AppService.class.getName());
        host.settle();
        return host;
    }

    /**
     * Starts the chat server (stubs/xmpp/run.sh, Debian's prosody) with the provider replacement's
     * accounts; closing the returned handle stops it. Run from the app module's folder.
     */
    public static AutoCloseable startChatServer() throws java.io.IOException, InterruptedException {
        java.io.File dir = new java.io.File("target/prosody").getAbsoluteFile();
        Process run = new ProcessBuilder("bash", "../stubs/xmpp/run.sh", dir.getPath()).inheritIO().start();
        if (run.waitFor() != 0) {
            throw new IllegalStateException("The chat server did not start; see " + dir + "/prosody.log");
        }
        long pid = Long.parseLong(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(dir, "prosody.pid").toPath())).trim());
        // Waits for the server to end: one still ending holds the port and removes the next one's pid file.
        return () -> ProcessHandle.of(pid).ifPresent(server -> {
            server.destroy();
            server.onExit().join();
        });
    }

    /** Ends the run as the process ending would: the services it runs are destroyed. */
    public void stop() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        // The engine's threads end with the process: they finish the work they already hold (their
        // loopers quit safely), and the one SIP engine of the process goes too. (A connectivity
        // change still queued on the SIP thread makes a new engine for the destroyed service,
        // which the next run would otherwise take up.)
        for (Service service : services.values()) {
            if (service instanceof AppService) {
                max.MeetingSipCore core = ((AppService) service).core;
                // The process's chat socket closes with it too: left open, its reconnects would log in
                // under the same resource as the next run's app and throw each other off the server.
                if (core.imProcessor != null) {
                    try {
                        core.imProcessor.logout(false, false);
                    } catch (RuntimeException e) {
                        System.err.println("Chat logout at stop: " + e);
                    }
                }
                for (Thread thread : new Thread[] {core.sipHandlerThread, core.imHandlerThread,
                        core.meetingHandlerThread, core.overlayHandlerThread}) {
                    try {
                        thread.join(5000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        com.cysadex.pjsip.PJSUA.instance = null;
        services.clear();
        // The meeting SDK, its manager and the meetings go with the process too (the JVM would keep
        // this run's meeting and login for the next one).
        max.MeetingManager.meetingsById.clear();
        for (Class<?> holder : new Class<?>[] {us.zoom.sdk.ZoomSDK.class, max.ZoomSdkManager.class}) {
            try {
                java.lang.reflect.Field instance = holder.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        BINDERS.clear();
        // The mailbox's sync threads end with the process (the JVM would keep them polling, with
        // this run's session, into the next run).
        max.Mailbox mailbox = com.cysadex.global.App.contactProvider == null ? null
                : com.cysadex.global.App.contactProvider.getQueueHolder().mailbox;
        if (mailbox != null && mailbox.workRequestManager != null) {
            mailbox.workRequestManager.killAllThreads(false);
        }
        // The process's local broadcast manager goes with it (the JVM would keep it, with the
        // receivers of this run, for the next one).
        try {
            java.lang.reflect.Field local = androidx.localbroadcastmanager.content.LocalBroadcastManager.class
                    .getDeclaredField("mInstance");
            local.setAccessible(true);
            // Its receivers are unregistered too: a thread of this run that outlives it (a chat
            // connection's reader) could still broadcast to them, during the next run.
            androidx.localbroadcastmanager.content.LocalBroadcastManager old =
                    (androidx.localbroadcastmanager.content.LocalBroadcastManager) local.get(null);
            if (old != null) {
                java.lang.reflect.Field receivers = old.getClass().getDeclaredField("mReceivers");
                receivers.setAccessible(true);
                for (Object receiver : new ArrayList<>(((Map<?, ?>) receivers.get(old)).keySet())) {
                    old.unregisterReceiver((android.content.BroadcastReceiver) receiver);
                }
            }
            local.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the services started meanwhile until nothing is left to do. */
    public void settle() throws ClassNotFoundException {
        for (int round = 0; round < 100; round++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadow.getNextStartedService();
            if (intent == null) {
                return;
            }
            service(intent).onStartCommand(intent, 0, ++startId);
        }
    }

    private Service service(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        Service service = services.get(component.getClassName());
        if (service == null) {
            Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
            service = Robolectric.buildService(cls, intent).create().get();
            services.put(component.getClassName(), service);
        }
        return service;
    }
}
