package max;

/**
 * Resolves CosSettingsDao from the root scope of the component's Koin instance. The qualifier and
 * function arguments are ignored.
 */
public final class CosSettingsDaoProvider extends KotlinLambda implements Function0 {
    @Override
    public final Object invoke() {
        return this.component.getKoin().scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(CosSettingsDao.class), null, null);
    }

    public CosSettingsDaoProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.component = koinComponent;
    }
    public final KoinComponent component;
}
