/*
 * Declares a callable descriptor: a tree node that carries modifier flags, an original descriptor
 * and the descriptors it overrides. New descriptors come from it through newCopyBuilder,
 * copyDescriptor or withSubstitution.
 */
package max;

import java.util.Collection;
import java.util.List;

public interface CallableDescriptor extends CallableDescriptor2 {

    /**
     * Each setter returns a Builder<D>, so calls chain and end in build(), which yields the
     * descriptor type D.
     */
    interface Builder<D extends CallableDescriptor> {
        D build();

        Builder<D> setClassModifier(ClassModifier classModifier);

        Builder<D> setDefaultValues();

        Builder<D> setDispatchReceiver(ReceiverParameter receiverParameter);

        Builder<D> setExtension(ExtensionReceiver extensionReceiver);

        Builder<D> setHidden(boolean hidden);

        Builder<D> setKind(Kind kind);

        Builder<D> setModality(ModalityType modalityType);

        Builder<D> setOriginal(CallableDescriptor2 callableDescriptor2);

        Builder<D> setOwner(OwnerDescriptor ownerDescriptor);

        Builder<D> setParent(TreeNode treeNode);

        Builder<D> setRetained();

        Builder<D> setReturnType(TypeReference typeReference);

        Builder<D> setTypeParameters(List<TypeParameter> list);

        Builder<D> setValueParameters(List<ValueHolder> list);

        Builder<D> setVisibility(VisibilityLevel visibilityLevel);

        Builder<D> clearCopyOverrides();

        Builder<D> setNoCopy();
    }

    CallableDescriptor copyDescriptor();

    CallableDescriptor getOriginal();

    @Override
    TreeNode getTreeNode();

    /**
     * Narrows the element type to CallableDescriptor for callers of this interface.
     */
    @Override
    Collection<? extends CallableDescriptor> getOverriddenDescriptors();

    boolean isExpect();

    boolean isExternal();

    boolean isGenerated();

    boolean isInfix();

    boolean isOperator();

    boolean isSuspend();

    boolean isTailrec();

    /**
     * Starts a builder whose setters describe a changed copy before build() is called.
     */
    Builder<? extends CallableDescriptor> newCopyBuilder();

    CallableDescriptor withSubstitution(TypeSubstitution typeSubstitution);
}
