/*
 * Wraps a host component so that refresh() resets that host's controller.
 */
package max;

public class LifecycleDelegate {

    public final HostComponent<?> host;

    public LifecycleDelegate(HostComponent<?> host) {
        this.host = host;
    }

    public void refresh() {
        host.controller.reset();
    }
}
