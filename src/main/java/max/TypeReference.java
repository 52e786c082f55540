package max;

import java.util.List;

// Type reference holding classifier descriptor, type arguments and an outer type
public final class TypeReference {

  public final Classifier classifier;
  public final List<TypeArgument> arguments;
  public final TypeReference outerType;

  public TypeReference(Classifier classifierDescriptor,
      List<? extends TypeArgument> arguments,
      TypeReference outerType) {
    this.classifier = classifierDescriptor;
    // The list is stored as given, so later changes to the caller's list show through.
    this.arguments = (List<TypeArgument>) arguments;
    this.outerType = outerType;
  }
}
