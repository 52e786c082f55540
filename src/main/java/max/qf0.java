/*
 * A provider whose get delegates to the volatile provider b given at construction; the factory a
 * is kept alongside it.
 */
package max;

public class qf0 implements ch0 {
    public static final int c;
    public bh0 a;
    public volatile ch0 b;

    static {
        c = 0;
    }

    public qf0(bh0 factory, ch0 provider) {
       this.a = factory;
       this.b = provider;
    }

    @Override
    public Object get() {
       return this.b.get();
    }
}
