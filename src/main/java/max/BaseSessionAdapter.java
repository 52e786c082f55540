/*
 * Abstract ClassDescriptor base whose two "original" accessors both return getOriginal(), so
 * subclasses supply getOriginal and the two resolve methods.
 */
package max;

public abstract class BaseSessionAdapter implements ClassDescriptor
{
    @Override
    public Declaration getOriginalDeclaration() {
        return this.getOriginal();
    }

    @Override
    public TreeNode getOriginalNode() {
        return this.getOriginal();
    }
    
    public abstract Scope resolve(final Substitution substitution, final TypeRefiner typeRefiner);
    
    public abstract Scope resolveType(final TypeRefiner typeRefiner);
}
