/*
 * Zero-argument function that returns the global Koin instance from KoinJavaComponent each time it
 * is invoked.
 */
package max;

import org.koin.java.KoinJavaComponent;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class HolderKoinProvider extends Lambda implements Function0 {
    public final KoinContextHolder holder;

    public HolderKoinProvider(KoinContextHolder koinContextHolder) {
        super(0);
        this.holder = koinContextHolder;
    }

    @Override
    public Object invoke() {
        return KoinJavaComponent.getKoin();
    }
}
