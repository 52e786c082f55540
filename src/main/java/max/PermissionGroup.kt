package max

/**
 * Lists of AppPermission groups asked for together.
 */
object PermissionGroup {
    /** Groups the app cannot work without. */
    @JvmStatic
    fun requiredGroups(): List<AppPermission> =
        AppPermission.values().filterNot { it.isOptional }

    /** Every group asked for before login, optional ones included. */
    @JvmStatic
    fun requestGroups(): List<AppPermission> = AppPermission.values().toList()

    /** The distinct groups of the given list, in order. */
    @JvmStatic
    fun fromPermissions(permissions: List<AppPermission>): List<AppPermission> = permissions.distinct()
}
