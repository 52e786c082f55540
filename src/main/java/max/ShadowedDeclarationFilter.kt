/*
 * Accepts an overridden callable only when it is a declaration whose containing class the
 * context's overriding util can override.
 */
package max

class ShadowedDeclarationFilter(
        private val context: OverridingContext,
) {
      fun overridesOwnerClass(overridden: CallableDescriptor2): Boolean {
        return overridden.kind == CallableDescriptor2.Kind.DECLARATION &&
                context.overridingUtil.canOverride(overridden.containingDeclaration as ClassDescriptor)
    }
}
