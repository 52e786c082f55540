package max

/**
 * Returns the `l` strings of [source]'s entries: `b`, then `c` prefixed with
 * "under-migration:" if set, then each entry of `d` as "@key:value".
 */
class TagListLoader(private val source: ju3) : () -> Array<String> {
    /**
     * Order is fixed: b first, then c if present, then d entries in iteration order.
     */
    override fun invoke(): Array<String> {
        val tags = ArrayList<String>()
        tags.add(source.b.l)
        source.c?.let { tags.add("under-migration:${it.l}") }
        for ((mailBox, tag) in source.d) {
            tags.add("@" + mailBox + ':' + tag.l)
        }
        return tags.toTypedArray()
    }
}
