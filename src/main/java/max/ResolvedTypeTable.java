/*
 * Wraps a type table's list of types and serves them by position. When a first-nullable index is
 * present, every type from that index onward is marked nullable.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ResolvedTypeTable {
    public ResolvedTypeTable(TypeTable typeTable) {
        Intrinsics.checkNotNullParameter(typeTable, "typeTable");
        List<TypeProto> originalTypes = typeTable.type_;
        // Bit 1 says firstNullable_ is set; without it the list is used unchanged.
        if ((typeTable.bitField0_ & 1) == 1) {
            int firstNullable = typeTable.firstNullable_;
            Intrinsics.checkNotNullExpressionValue(originalTypes, "typeTable.typeList");
            ArrayList<TypeProto> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(originalTypes, 10));
            int index = 0;
            for (TypeProto type : originalTypes) {
                int nextIndex = index + 1;
                // A negative index means the counter overflowed past Integer.MAX_VALUE, which is
                // reported rather than continuing.
                if (index < 0) {
                    CollectionHelpers.throwIndexOverflow();
                    throw null;
                }
                // Types from the first nullable index on are rebuilt as nullable.
                if (index >= firstNullable) {
                    Objects.requireNonNull(type);
                    // Copies the type and sets nullable with its presence bit 2; e.g. with
                    // firstNullable 2 and four types, indices 2 and 3 are rebuilt.
                    TypeProto.Builder builder = TypeProto.newBuilder(type);
                    builder.bitField0_ |= 2;
                    builder.nullable_ = true;
                    type = builder.buildPartial();
                    if (!type.isInitialized()) {
                        throw new UninitializedMessageException();
                    }
                }
                result.add(type);
                index = nextIndex;
            }
            originalTypes = result;
        }
        Intrinsics.checkNotNullExpressionValue(originalTypes, "run {\n        val origin\u2026 else originalTypes\n    }");
        this.types = originalTypes;
    }

    public final TypeProto getType(int i) {
        return this.types.get(i);
    }

    public final List<TypeProto> types;
}
