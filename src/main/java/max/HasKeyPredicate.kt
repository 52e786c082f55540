package max

/**
 * Checks whether the key derived from [key] is present in the map held by [t93].
 */
class HasKeyPredicate(val key: v43) : (l33) -> Boolean {
    /**
     * The value argument is ignored. The result depends only on key and the current contents of
     * t93.c.
     */
    override fun invoke(value: l33): Boolean
            = t93.c.containsKey(it2.J(key))
}
