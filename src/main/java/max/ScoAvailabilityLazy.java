package max;

/**
 * Resolves the tertiary variant holder from Koin on first use and wraps the value it builds.
 */
public final class ScoAvailabilityLazy extends KotlinLambda implements Function0 {

    public final KoinScope koin;

    public ScoAvailabilityLazy(KoinScope koin2) {
        super(0);
        this.koin = koin2;
    }

    @Override
    public Object invoke() {
        return GlobalKoin.wrap(((BrandedInstanceHolder.BrandVariantHolder.TertiaryVariantHolder) this.koin.get(Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.BrandVariantHolder.TertiaryVariantHolder.class), null, null)).build(true, null, 20000L));
    }
}
