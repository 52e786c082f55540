package com.cysadex.login.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.settings.frontend.StandaloneSettingsActivity;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import start.AppHost;
import stubs.engine.ShadowPJSUA;
import stubs.provider.ProviderServer;

/** Logging out from the settings screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private ProviderServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = ProviderServer.start(8480, Paths.get("../stubs/provider/data"));
        Application app = RuntimeEnvironment.getApplication();
        host = AppHost.running(app);
        host.logInAndRegister("5550001002", "Bob2pass");
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    @Test
    public void logOutEndsServerSessionAndRegistration() throws Exception {
        assertEquals(1, server.sessions().size());
        Activity settings = Robolectric.buildActivity(StandaloneSettingsActivity.class).setup().get();
        host.nextStarted(settings, 500);
        Shadows.shadowOf(settings).clickMenuItem(R.id.menu_logout);
        for (long end = System.currentTimeMillis() + 8000;
                (!server.sessions().isEmpty() || ShadowPJSUA.current().isRegistered()) && System.currentTimeMillis() < end; ) {
            host.nextStarted(settings, 200);
        }
        assertTrue(server.sessions().isEmpty());
        assertFalse(ShadowPJSUA.current().isRegistered());
    }
}
