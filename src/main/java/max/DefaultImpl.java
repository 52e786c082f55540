/*
 * BaseImpl subclass that adds nothing and only passes its host on.
 */
package max;

public class DefaultImpl extends BaseImpl {
    public DefaultImpl(ImplHost host) {
        super(host);
    }
}
