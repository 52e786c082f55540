/*
 * Describes a callable class member that knows what it overrides and how it came to exist, and can
 * be copied into a new owner.
 */
package max;

import java.util.Collection;

public interface CallableMemberDescriptor extends CallableDescriptor, MemberDescriptor {
    @Override
    Collection<? extends CallableMemberDescriptor> getOverriddenDescriptors();

    CallableMemberDescriptor getOriginal();

    CallableMemberDescriptor copy(DeclarationDescriptor newOwner, Modality modality, j53 visibility, Kind kind, boolean copyOverrides);

    void setOverriddenDescriptors(Collection<? extends CallableMemberDescriptor> overriddenDescriptors);

    Kind getKind();

    enum Kind {
        DECLARATION,
        FAKE_OVERRIDE,
        DELEGATION,
        SYNTHESIZED;

        /**
         * Only FAKE_OVERRIDE counts as not real; DECLARATION, DELEGATION and SYNTHESIZED all
         * return true.
         */
        public boolean isReal() {
            return this != FAKE_OVERRIDE;
        }
    }
}
