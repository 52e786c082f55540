/*
 * Builds a DECLARATION-kind property descriptor named after the overridden property and sourced
 * from the getter. The setter may be null, but a null getter or overridden property throws
 * NullPointerException.
 */
package max;

public final class SyntheticPropertyDescriptor extends PropertyDescriptorBase {
    // The property is mutable only when a setter is given.
    public SyntheticPropertyDescriptor(o33 ownerDescriptor,
                                       v43 getterMethod, v43 setterMethod,
                                       p43 overriddenProperty) {
        super(ownerDescriptor, r53.a.a, getterMethod.v(),
        getterMethod.g(),
        setterMethod != null, overriddenProperty.getName(), getterMethod.getSource(), null, CallableDescriptor2.Kind.DECLARATION, false, null);
    }
}
