package max;

public final class DeprecatedValueInitializer extends KotlinLambda implements Function0 {
    public static final DeprecatedValueInitializer INSTANCE = new DeprecatedValueInitializer();

    public DeprecatedValueInitializer() {
        super(0);
    }

    @Override
    public Object invoke() {
        ra3 instance = ra3.k;
        yh3 argumentName = ra3.f;
        nl3 value = new nl3("Deprecated in Java");
        return it2.n2(new Pair2<>(argumentName, value));
    }
}
