package start;

import java.nio.file.Paths;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import stubs.provider.ProviderServer;

/**
 * One test's running program: the provider replacement started from stubs/provider/data and the
 * app's engine service running (AppHost.running); both are stopped after the test.
 */
public final class RunningApp extends ExternalResource {
    public ProviderServer server;
    public AppHost host;

    @Override
    protected void before() throws Throwable {
        server = ProviderServer.start(8480, Paths.get("../stubs/provider/data"));
        host = AppHost.running(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        host.stop();
        server.stop();
    }
}
