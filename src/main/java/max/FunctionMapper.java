/*
 * Maps a ResolveScope to a result by resolving the owner's outer declaration and choosing by its
 * kind. Nothing resolved gives the outer fallback, a MeetingDataSource gives a ResultFactory
 * result, a SubstitutedDescriptor gives a combined result, and any other declaration gives its
 * default.
 */
package max;

import kotlin.jvm.functions.Function1;
public class FunctionMapper implements Function1 {
    public final ProviderHost.Scope owner;

    public FunctionMapper(ProviderHost.Scope scope) {
        this.owner = scope;
    }

    @Override
    public Object invoke(Object p1) {
        ResolveScope resolveScope = (ResolveScope) p1;
        Descriptor declaration = resolveScope.resolve(this.owner.outer);
        if (declaration == null) {
            return (Result) this.owner.outer.fallback.get();
        }
        if (declaration instanceof MeetingDataSource) {
            return ResultFactory.create((MeetingDataSource) declaration, TypeUtils.erase(declaration.getTypeInfo().getUnderlyingType()));
        }
        if (declaration instanceof SubstitutedDescriptor) {
            // This mapper itself is passed on to combine along with the resolved argument and
            // substitution.
            return TypeUtils.combine(declaration.getTypeInfo().resolveArgument(resolveScope), ((SubstitutedDescriptor) declaration).getSubstitution(resolveScope), this);
        }
        return declaration.getDefaultResult();
    }
}
