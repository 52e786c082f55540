/*
 * Adds to CallableDescriptor2 a withArguments method that returns another CopyableCallable.
 */
package max;

import kotlin.Pair;

import java.util.List;

public interface CopyableCallable extends CallableDescriptor2 {
    CopyableCallable withArguments(TypeRef firstType, List<TypeFlag> list, TypeRef secondType, Pair<CallableDescriptor.DataKey<?>, ?> pair);
}
