package max

import java.io.Serializable

/**
 * One service provider from the CDAP list. Hidden providers are left out of the selection list.
 */
data class ServiceProviderDetails(
    val id: String,
    val name: String,
    val region: String,
    val isHidden: Boolean
) : Serializable {
    companion object {
        /** Sorted names of the visible providers whose name contains filter, ignoring case. */
        fun filterNames(filter: String, providers: Map<String, ServiceProviderDetails>): List<String> =
            providers.values
                .filter { !it.isHidden && it.name.contains(filter, ignoreCase = true) }
                .map { it.name }
                .sorted()
    }
}
