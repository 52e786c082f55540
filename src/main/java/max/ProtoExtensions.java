/*
 * Defines protobuf extensions that add annotation lists, and a few single values, to metadata
 * messages for packages, classes, constructors, functions, properties, enum entries, value
 * parameters, types and type parameters. Each extension is created once in the static initializer
 * from the extended message's default instance, a field number and a field type, and is held in a
 * static final field. The field numbers and types must agree with those used when the data was
 * written.
 */
package max;

import java.util.List;

public final class ProtoExtensions
{
    public static final ProtoMessageBase.Extension<PackageProto, Integer> packageIntValue;
    public static final ProtoMessageBase.Extension<ClassProto, List<AnnotationProto>> classAnnotations;
    public static final ProtoMessageBase.Extension<ConstructorProto, List<AnnotationProto>> constructorAnnotations;
    public static final ProtoMessageBase.Extension<FunctionProto, List<AnnotationProto>> functionAnnotations;
    public static final ProtoMessageBase.Extension<PropertyProto, List<AnnotationProto>> propertyFirstAnnotations;
    public static final ProtoMessageBase.Extension<PropertyProto, List<AnnotationProto>> propertySecondAnnotations;
    public static final ProtoMessageBase.Extension<PropertyProto, List<AnnotationProto>> propertyThirdAnnotations;
    public static final ProtoMessageBase.Extension<PropertyProto, AnnotationProto.Argument.Value> propertyValue;
    public static final ProtoMessageBase.Extension<EnumEntryProto, List<AnnotationProto>> enumEntryAnnotations;
    public static final ProtoMessageBase.Extension<ValueParameterProto, List<AnnotationProto>> parameterAnnotations;
    public static final ProtoMessageBase.Extension<TypeProto, List<AnnotationProto>> typeAnnotations;
    public static final ProtoMessageBase.Extension<TypeParameterProto, List<AnnotationProto>> typeParameterAnnotations;
    
    static {
        // Field 151 on PackageProto is stored as an int32 and exposed as an Integer. It does not
        // clash with field 151 on PropertyProto, because field numbers are scoped to each extended
        // message.
        packageIntValue = ProtoMessageBase.singularExtension(PackageProto.DEFAULT_INSTANCE, 0, null, null, 151, ProtoFieldType.INT32, Integer.class);
        // Repeated message extension: field 150 holds a list of AnnotationProto entries. The same
        // number 150 recurs on the other annotated types below, each on a separate message.
        classAnnotations = ProtoMessageBase.repeatedExtension(ClassProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 150, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
        constructorAnnotations = ProtoMessageBase.repeatedExtension(ConstructorProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 150, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
        functionAnnotations = ProtoMessageBase.repeatedExtension(FunctionProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 150, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
        // PropertyProto carries four extensions: 150, 152 and 153 for annotation lists, and 151
        // for a value. These numbers must stay distinct within PropertyProto.
        propertyFirstAnnotations = ProtoMessageBase.repeatedExtension(PropertyProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 150, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
        propertySecondAnnotations = ProtoMessageBase.repeatedExtension(PropertyProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 152, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
        propertyThirdAnnotations = ProtoMessageBase.repeatedExtension(PropertyProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 153, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
        // Singular message extension holding one AnnotationProto.Argument.Value, built from that
        // type's default instance.
        propertyValue = ProtoMessageBase.singularExtension(PropertyProto.DEFAULT_INSTANCE, AnnotationProto.Argument.Value.DEFAULT_INSTANCE, AnnotationProto.Argument.Value.DEFAULT_INSTANCE, null, 151, ProtoFieldType.MESSAGE, AnnotationProto.Argument.Value.class);
        enumEntryAnnotations = ProtoMessageBase.repeatedExtension(EnumEntryProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 150, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
        parameterAnnotations = ProtoMessageBase.repeatedExtension(ValueParameterProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 150, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
        typeAnnotations = ProtoMessageBase.repeatedExtension(TypeProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 150, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
        typeParameterAnnotations = ProtoMessageBase.repeatedExtension(TypeParameterProto.DEFAULT_INSTANCE, AnnotationProto.DEFAULT_INSTANCE, null, 150, ProtoFieldType.MESSAGE, false, AnnotationProto.class);
    }
}
