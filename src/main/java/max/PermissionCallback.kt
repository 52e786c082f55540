package max

/**
 * Told by PermissionManager how a permission request ended.
 */
interface PermissionCallback {
    /** All required groups granted (true) or not (false), once every pending group was asked. */
    fun onPermissionsResult(allGranted: Boolean)

    /** A required group was refused; message names what needs it. */
    fun onPermissionRequestDenied(message: String) {}
}
