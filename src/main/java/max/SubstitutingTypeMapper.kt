/*
 * Supplies a supertypes policy whose transformType passes each type through the given substitutor,
 * so supertype checks work on substituted types.
 */
package max

import org.jetbrains.kotlin.types.KotlinType

class SubstitutingTypeMapper(
        private val typeSystemContext: TypeSystemContext,
        private val substitutor: TypeSubstitutor
) : AbstractTypeCheckerContext.SupertypesPolicy.SimpleSupertypesPolicy() {
    override fun transformType(context: AbstractTypeCheckerContext, type: KotlinTypeMarker): SimpleTypeMarker {
        val simpleType = with(typeSystemContext) { type.v() }
        // The substitutor runs with invariant variance, and the cast requires the incoming value
        // to be a KotlinType.
        val substituted = substitutor.safeSubstitute(simpleType as KotlinType, Variance.INVARIANT)
        return with(typeSystemContext) { substituted.a() }!!
    }
}
