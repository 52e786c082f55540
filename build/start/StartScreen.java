package start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cysadex.login.frontend.LoginActivity;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import stubs.provider.ProviderServer;

/**
 * The README's start command (not a test: surefire only runs it when asked by name):
 *   mvn -B -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false
 *       [-Dstart.activity=<class>] [-Dstart.data=tel:5550001002] [-Dstart.action=<action>]
 *       [-Dstart.login=<number>:<password>] [-Dstart.qualifiers=h2600dp]
 * Starts the provider replacement on 127.0.0.1:8480, boots the app under Robolectric from its
 * manifest (App first), opens the launcher activity or the one asked for, follows the activities
 * it starts (waiting up to -Dstart.wait ms, default 30000, for each), prints each screen's visible
 * texts and view ids and writes target/screen-N.png. With start.login the user has accepted the
 * terms and allows what the app asks, and types that number and password on the login screen
 * (with start.activity too, before that screen opens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        Path data = Paths.get(System.getProperty("start.provider", "../stubs/provider/data"));
        ProviderServer server = ProviderServer.start(8480, data);
        String[] login = System.getProperty("start.login", "").split(":", 2);
        // A logged-in account also signs in to chat.
        AutoCloseable chat = login.length == 2 ? AppHost.startChatServer() : null;
        try {
            // The device's screen, say h2600dp for one tall enough to show a long screen whole.
            if (System.getProperty("start.qualifiers") != null) {
                RuntimeEnvironment.setQualifiers("+" + System.getProperty("start.qualifiers"));
            }
            AppHost host = new AppHost(RuntimeEnvironment.getApplication());
            host.bound(System.getProperty("start.bind", "com.cysadex.engine.AppService"));
            host.settle();
            if (login.length == 2) {
                host.allowPermissions();
                host.acceptTerms();
                // A screen asked for by name is one the user opens once logged in, as the tests do.
                if (System.getProperty("start.activity") != null) {
                    host.logInAndRegister(login[0], login[1]);
                }
            }
            Intent intent = firstIntent();
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                Activity activity = controller.get();
                if (login.length == 2 && activity instanceof LoginActivity) {
                    AppHost.logIn(activity, login[0], login[1]);
                }
                Intent next = host.nextStarted(activity, Long.getLong("start.wait", 30000));
                System.out.println("== screen " + screen + ": " + cls.getName());
                View root = activity.getWindow().getDecorView();
                print(root, "");
                shot(root, "target/screen-" + screen + ".png");
                intent = next != null && next.getComponent() != null ? next : null;
            }
        } finally {
            server.stop();
            if (chat != null) {
                chat.close();
            }
        }
    }

    private static Intent firstIntent() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String action = System.getProperty("start.action", Intent.ACTION_MAIN);
        Intent intent = new Intent(action);
        String data = System.getProperty("start.data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        String activity = System.getProperty("start.activity");
        if (activity != null) {
            return intent.setComponent(new ComponentName(context, activity));
        }
        if (data == null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        }
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return intent.setComponent(new ComponentName(context, info.activityInfo.name));
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toString(view.getId());
        }
    }

    private static void shot(View root, String file) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: app/" + file);
    }
}
