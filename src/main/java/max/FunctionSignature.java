/*
 * Immutable description of a function: an optional return type and a list of parameter types.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class FunctionSignature {
   public final List<TypeInfo> parameters;
   public final TypeInfo returnType;

   /**
    * Default signature, with a null return type and the shared empty list from EmptyLists as its
    * parameters.
    */
   public FunctionSignature() {
       EmptyLists emptyList = EmptyLists.INSTANCE;
       Intrinsics.checkNotNullParameter(emptyList, "parametersInfo");
       this.returnType = null;
       this.parameters = emptyList;
   }

   /**
    * returnType may be null, but parametersInfo must not be; the list is stored as given.
    */
   public FunctionSignature(TypeInfo returnType, List<TypeInfo> parametersInfo) {
      Intrinsics.checkNotNullParameter(parametersInfo, "parametersInfo");
      this.returnType = returnType;
      this.parameters = parametersInfo;
   }
}
