package max;

public final class FeatureLazy2 extends KotlinLambda implements Function0 {

    public final KoinComponent koin;

    @Override
    public final Object j() {
        // Looks up CallerNameFormatter by type only; the constructor's qualifier and default value
        // are not used.
        return this.koin.getKoin().a.a().a(Reflection.a(CallerNameFormatter.class), null, null);
    }

    public FeatureLazy2(KoinComponent koin, jm4 qualifier, Function0 defaultValue) {
        super(0);
        this.koin = koin;
    }
}
