/*
 * Builds lookup tables once, at class load, from every MappedType constant: a set of type names, a
 * set of short class names, and forward and backward maps between each class reference and its
 * mapped counterpart. isSpecialBuiltinType uses the type-name set to test a type whose declaration
 * sits directly in the built-ins package.
 */
package max;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Name sets and two-way class mappings built from the values of {@link MappedType}.
 */
public final class TypeMappings {
  public static final TypeMappings INSTANCE = new TypeMappings();

  static {
    MappedType[] elements = MappedType.values();
    ArrayList<Identifier> destination = new ArrayList<Identifier>(elements.length);
    for (MappedType mappedType : elements) {
      destination.add(mappedType.typeName);
    }
    restrictedTypes = CollectionsKt.toSet(destination);
  }

  public static final Set<Identifier> restrictedTypes;

  /**
   * These initializers run between the two static blocks in source order, so both maps exist
   * before the second block fills them; moving that block above them would meet null fields.
   */
  public static final HashMap<ClassRef, ClassRef> forwardMap = new HashMap<ClassRef, ClassRef>();

  public static final HashMap<ClassRef, ClassRef> backwardMap = new HashMap<ClassRef, ClassRef>();

  public static final Set<Identifier> allowedTypes;

  static {
    MappedType[] mappedTypes = MappedType.values();
    LinkedHashSet<Identifier> destination = new LinkedHashSet<Identifier>();
    for (MappedType element : mappedTypes) {
      destination.add(element.classRef.shortName());
    }
    allowedTypes = destination;
    MappedType[] elements = MappedType.values();

    for (int index = 0; index < elements.length; ++index) {
      MappedType mappedType = elements[index];
      forwardMap.put(mappedType.classRef, mappedType.mappedClassRef);
      // When two constants share a mapped class, the later one wins in backwardMap; duplicate
      // class refs overwrite in forwardMap the same way.
      backwardMap.put(mappedType.mappedClassRef, mappedType.classRef);
    }

  }

  /**
   * Returns true if the type's declaration lies directly in the built-ins package and its name is
   * one of {@link #restrictedTypes}.
   */
  public static final boolean isSpecialBuiltinType(TypeInfo type) {
    if (TypeChecks.isIgnored(type)) {
      return false;
    }
    TreeNode declaration = type.getTypeConstructor().getDeclaration();
    if (declaration == null) {
      return false;
    }
    TreeNode parent = declaration.getParent();
    return parent instanceof PackageDeclaration
        && Intrinsics.areEqual(((PackageDeclaration) parent).packageName(), KnownPackages.builtInsPackage)
        && restrictedTypes.contains(declaration.getName());
  }
}
