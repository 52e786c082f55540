/*
 * Wraps a read-only map from names to parameter entries, which can be iterated as key/entry pairs
 * and compared by map contents. Builder takes a mutable copy of the map. Every ParameterValue
 * equals every other and hashes to 0, so two Parameters with the same keys are equal whatever
 * their entries.
 */
package max

import java.util.LinkedHashMap

/**
 * Immutable map of named parameter entries.
 */
class Parameters private constructor(private val map: Map<String, Parameters.ParameterValue>) :
  Iterable<Pair<String, Parameters.ParameterValue>> {
  constructor() : this(emptyMap())

  /** Builder holding a mutable copy of the parameters. */
  class Builder internal constructor(parameters: Parameters) {
    private val map = parameters.map.toMutableMap()

  }

  /** A parameter entry. */
  class ParameterValue {
    override fun equals(other: Any?) = this === other || other is ParameterValue

    override fun hashCode(): Int = 0

    override fun toString(): String = "Entry(value=null, cacheKey=null)"
  }


  /**
   * An empty map returns emptyMap(). Otherwise each entry is null-checked and a new, empty
   * LinkedHashMap is returned.
   */
  fun toStringMap(): Map<String, String> = when {
    map.isEmpty() -> emptyMap()
    else -> LinkedHashMap<String, String>().apply {
      // Entries carry no cache key, so nothing is added.
      for ((_, entry) in map) {
        requireNotNull(entry)
      }
    }
  }

  override fun iterator(): Iterator<Pair<String, ParameterValue>> =
    map.entries.map { (key, value) -> (Pair(key, value)) }.iterator()

  override fun toString(): String {
    return "Parameters(map=$map)"
  }

  override fun equals(other: Any?) = when {
    this === other -> true
    other is Parameters -> map == other.map
    else -> false
  }

  override fun hashCode(): Int = map.hashCode()

  companion object {
    val EMPTY = Parameters()
  }
}
