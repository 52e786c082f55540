package max

/**
 * Substitution that maps each of [keys] to a projection of its type parameter; any other key gives null.
 */
class TypeParameterFilter(val keys: List<fr3>) : hr3()  {
    override fun h(key : fr3): ir3? {
        // Assumes every key in keys has a TypeParameterDescriptor; any other descriptor throws
        // ClassCastException.
        return if (key in keys) pr3.m(key.d() as TypeParameterDescriptor) else null
    }
}
