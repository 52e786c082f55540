/*
 * Returns a new ServiceImpl on each get; SingletonHolder keeps one shared factory.
 */
package max;

public final class ProviderFactory2 implements InstanceProvider {

    @Override
    public Object get() {
        return new ServiceImpl();
    }

    public static final class SingletonHolder {
        public static final ProviderFactory2 instance = new ProviderFactory2();
    }
}
