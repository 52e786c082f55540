package max;

public final class AppModulesKt {

    /**
     * Every service binding in this module comes from ServiceModuleDefinition.INSTANCE, so new
     * definitions are added there.
     */
    public static final ModuleDeclaration module = KoinApp.module(false, false, ServiceModuleDefinition.INSTANCE, 3);
}
