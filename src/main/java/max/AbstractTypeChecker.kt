/*
 * Provides the shared state and abstract hooks for a subtype checker, while a concrete subclass
 * supplies how types are read and compared. The traversal state consists of depth, the started
 * flag, and a queue plus a set of simple types used while walking supertypes. initState must run
 * before clearState, because clearState dereferences both collections with !!. SupertypesPolicy
 * decides how a possibly flexible type becomes a simple type during that walk: its upper bound,
 * its lower bound, or no conversion at all. checkSubtypeFast gives no quick answer unless a
 * subclass overrides it.
 */
package max

import java.util.ArrayDeque

abstract class AbstractTypeChecker : TypeSystemContext {
    // initialization

    var depth = 0
    var started = false
    var supertypeQueue: ArrayDeque<SimpleTypeMarker>? = null
    var supertypesSet: MutableSet<SimpleTypeMarker>? = null
    /**
     * Empties the collections but keeps them allocated, so the next initState reuses them; it
     * throws NullPointerException if initState has never run.
     */
    fun clearState() {
        supertypeQueue!!.clear()
        supertypesSet!!.clear()
        started = false
    }

    /**
     * Each collection is allocated only on the first call, so repeated start/clear cycles reuse
     * the same queue and set.
     */
    fun initState() {
        started = true
        if (supertypeQueue == null) supertypeQueue = ArrayDeque(4)
        if (supertypesSet == null) supertypesSet = CompactSet.create()
    }

    // special cases for types
    open fun checkSubtypeFast(subType: KotlinTypeMarker, superType: KotlinTypeMarker): Boolean? {
        // Null means "undecided", leaving the caller to do the full check; a subclass returns true
        // or false only for cases it can settle cheaply.
        return null
    }

    // context dependent implementation details

    abstract fun isStrictMode(): Boolean
    abstract override fun lowerType(type: KotlinTypeMarker): SimpleTypeMarker
    abstract override fun upperType(type: KotlinTypeMarker): SimpleTypeMarker
    abstract override fun typeConstructor(type: KotlinTypeMarker): TypeConstructorMarker
    abstract fun isCapturedType(type: KotlinTypeMarker?): Boolean
    abstract fun getArgumentAt(type: SimpleTypeMarker?, index: Int): TypeArgumentMarker?
    abstract fun getArgument(arguments: TypeArgumentsMarker?, index: Int): TypeArgumentMarker?
    abstract fun isNothing(type: SimpleTypeMarker?): Boolean
    abstract fun isDynamic(type: KotlinTypeMarker?): Boolean
    abstract fun isDefinitelyNotNull(type: KotlinTypeMarker?): Boolean
    abstract fun isInlineClass(type: SimpleTypeMarker?): Boolean
    abstract fun lowerBoundIfFlexible(type: KotlinTypeMarker?): KotlinTypeMarker?

    sealed class SupertypesPolicy {
        abstract fun transformType(context: AbstractTypeChecker, type: KotlinTypeMarker): SimpleTypeMarker

        // Leaves transformType abstract, so each concrete subclass defines its own conversion.
        abstract class SimpleSupertypesPolicy : SupertypesPolicy()

        object UpperIfFlexible : SupertypesPolicy() {
            override fun transformType(context: AbstractTypeChecker, type: KotlinTypeMarker): SimpleTypeMarker {
                return context.upperType(type)
            }
        }

        object LowerIfFlexible : SupertypesPolicy() {
            override fun transformType(context: AbstractTypeChecker, type: KotlinTypeMarker): SimpleTypeMarker {
                return context.lowerType(type)
            }
        }

        // Marks types whose supertypes must not be transformed; any call to transformType throws.
        object UnsupportedSupertypesPolicy : SupertypesPolicy() {
            override fun transformType(context: AbstractTypeChecker, type: KotlinTypeMarker): SimpleTypeMarker {
                throw UnsupportedOperationException("Should not be called")
            }
        }
    }

    abstract fun areEqualTypeConstructors(c1: TypeConstructorMarker?, c2: TypeConstructorMarker?): Boolean
    abstract fun refineType(type: KotlinTypeMarker): KotlinTypeMarker

    abstract fun supertypesPolicy(type: SimpleTypeMarker): SupertypesPolicy

    abstract fun getSupertypes(
        type: SimpleTypeMarker,
        constructor: TypeConstructorMarker,
    ): List<SimpleTypeMarker>
}
