/*
 * Decides overridability for pairs of properties that have the same name, based only on whether
 * each one is a Java field. Every other pair of members gets UNKNOWN.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class DefaultOverridabilityChecker implements OverridabilityCondition {
    @Override
    public OverridabilityCondition.Contract getContractKind() {
        // The contract kind is fixed and does not depend on any descriptor.
        return OverridabilityCondition.Contract.BOTH;
    }

    @Override
    public OverridabilityCondition.Result getOverridability(MemberDescriptor superDescriptor, MemberDescriptor subDescriptor, ClassDescriptor classDescriptor) {
        Intrinsics.checkNotNullParameter(superDescriptor, "superDescriptor");
        Intrinsics.checkNotNullParameter(subDescriptor, "subDescriptor");
        // Pairs that are not both properties, such as a function against a property, skip every
        // check and end at UNKNOWN.
        if (subDescriptor instanceof PropertyDescriptor && superDescriptor instanceof PropertyDescriptor) {
            PropertyDescriptor subProperty = (PropertyDescriptor) subDescriptor;
            PropertyDescriptor superProperty = (PropertyDescriptor) superDescriptor;
            if (!Intrinsics.areEqual(subProperty.getName(), superProperty.getName())) {
                return OverridabilityCondition.Result.UNKNOWN;
            }
            // There are three outcomes: both Java fields gives OVERRIDABLE, exactly one gives
            // INCOMPATIBLE, and neither gives UNKNOWN. For example, a Java field x against a
            // non-field property x is INCOMPATIBLE.
            if (!JavaDescriptorChecks.isJavaField(subProperty) || !JavaDescriptorChecks.isJavaField(superProperty)) {
                return (JavaDescriptorChecks.isJavaField(subProperty) || JavaDescriptorChecks.isJavaField(superProperty)) ? OverridabilityCondition.Result.INCOMPATIBLE : OverridabilityCondition.Result.UNKNOWN;
            } else {
                return OverridabilityCondition.Result.OVERRIDABLE;
            }
        }
        return OverridabilityCondition.Result.UNKNOWN;
    }
}
