/*
 * Collects annotations and property initial values for the members of a compiled class, keyed by
 * member signatures. visitProperty and visitMethod build a signature and return a collector. The
 * annotation visitors that collector creates through AnnotationResolver append to a list. Member
 * lists reach the shared memberAnnotations map only when flush() is called with a non-empty list,
 * while parameter lists are stored at once. Both maps come from the caller and are filled in
 * place.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SignatureCollector implements BinaryClass.MemberVisitorFactory {
	public final HashMap initializers;
	public final AnnotationResolver resolver;
	public final HashMap memberAnnotations;
	public BinaryClass.MemberVisitor visitProperty(Name name, String desc, Object obj) {
		Intrinsics.checkNotNullParameter(name, "name");
		Intrinsics.checkNotNullParameter(desc, "desc");
		String nameString = name.asString();
		Intrinsics.checkNotNullExpressionValue(nameString, "name.asString()");
		Intrinsics.checkNotNullParameter(nameString, "name");
		Intrinsics.checkNotNullParameter(desc, "desc");
		// The property signature is built from the name, a '#' and the descriptor.
		String signature = CommonUtils.concatChar(nameString, '#', desc);
		MemberSignature memberSignature = new MemberSignature(signature, null);
		// Only non-null initial values are recorded, so a property without one adds nothing to
		// initializers.
		if (obj != null) {
			initializers.put(memberSignature, obj);
		}
		// Annotations reach memberAnnotations only when the caller later calls flush() on the
		// returned collector.
		return new MemberAnnotationCollector(memberSignature);
	}
	public BinaryClass.MethodVisitor visitMethod(Name name, String str) {
		Intrinsics.checkNotNullParameter(name, "name");
		Intrinsics.checkNotNullParameter(str, "desc");
		String nameString = name.asString();
		Intrinsics.checkNotNullExpressionValue(nameString, "name.asString()");
		Intrinsics.checkNotNullParameter(nameString, "name");
		Intrinsics.checkNotNullParameter(str, "desc");
		String signature = CommonUtils.concat(nameString, str);
		MemberSignature memberSignature = new MemberSignature(signature, null);
		return new ParameterAnnotationCollector(memberSignature);
	}
	public SignatureCollector(AnnotationResolver resolver, HashMap memberAnnotations, HashMap initializers) {
		super();
		this.resolver = resolver;
		this.memberAnnotations = memberAnnotations;
		this.initializers = initializers;
	}
	public class MemberAnnotationCollector implements BinaryClass.MemberVisitor {
		public final ArrayList annotations;
		public final MemberSignature signature;
		public MemberAnnotationCollector(MemberSignature signature) {
			super();
			Intrinsics.checkNotNullParameter(signature, "signature");
			this.signature = signature;
			this.annotations = new ArrayList();
		}
		@Override
		public BinaryClass.AnnotationVisitor visitAnnotation(ClassId classId, SourceElement source) {
			Intrinsics.checkNotNullParameter(classId, "classId");
			Intrinsics.checkNotNullParameter(source, "source");
			return AnnotationResolver.createAnnotationVisitor(resolver, classId, source, annotations);
		}
		public void flush() {
			// Empty lists are skipped, so members without annotations leave no entry.
			if (!annotations.isEmpty()) {
				memberAnnotations.put(signature, annotations);
			}
		}
	}
	public final class ParameterAnnotationCollector extends MemberAnnotationCollector implements BinaryClass.MethodVisitor {
		public ParameterAnnotationCollector(MemberSignature signature) {
			super(signature);
			Intrinsics.checkNotNullParameter(signature, "signature");
		}
		public BinaryClass.AnnotationVisitor visitParameterAnnotation(int index, ClassId classId, SourceElement source) {
			Intrinsics.checkNotNullParameter(classId, "classId");
			Intrinsics.checkNotNullParameter(source, "source");
			MemberSignature methodSignature = signature;
			Intrinsics.checkNotNullParameter(methodSignature, "signature");
			// A parameter key appends '@' and the index to the method signature, so signature S
			// with index 2 becomes S@2.
			MemberSignature memberSignature = new MemberSignature(methodSignature.signature + "@" + index, null);
			// An existing list is reused, so several annotations on one parameter build up in a
			// single list; finding it depends on MemberSignature equality.
			List parameterList = (List) memberAnnotations.get(memberSignature);
			if (parameterList == null) {
				parameterList = new ArrayList();
				// The list is stored before any annotation is visited, so parameter entries need
				// no flush and may stay empty.
				memberAnnotations.put(memberSignature, parameterList);
			}
			return AnnotationResolver.createAnnotationVisitor(resolver, classId, source, parameterList);
		}
	}
}
