/*
 * Exposes one Koin module whose definitions come from running ServiceModuleDefinition.
 */
package max;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleKt;

public final class AppModulesKt {

    public static final Module module = ModuleKt.module(false, false, ServiceModuleDefinition.INSTANCE);
}
