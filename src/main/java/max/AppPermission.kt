/*
 * Lists the permission groups the app requests, each with the manifest permissions asked for
 * together, the title and rationale strings shown for it, whether that text uses the brand name,
 * and an optional flag.
 */
package max

import android.Manifest
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * The runtime permission groups the app asks for. A group counts as granted when its first
 * permission is granted.
 */
enum class AppPermission(
    val permissions: Array<String>,
    val titleRes: Int,
    val dialogTextRes: Int,
    val usesBrandName: Boolean,
    val isOptional: Boolean
) {
    CONTACTS(arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
        R.string.permission_contacts_title, R.string.permission_contacts_rationale, true, false),
    PHONE(arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE),
        R.string.permission_phone_title, R.string.permission_phone_rationale, true, false),
    MICROPHONE(arrayOf(Manifest.permission.RECORD_AUDIO),
        R.string.permission_microphone_title, R.string.permission_microphone_rationale, true, false),
    /**
     * CAMERA is the only optional group and the only one whose text leaves out the brand name.
     */
    CAMERA(arrayOf(Manifest.permission.CAMERA),
        R.string.permission_camera_title, R.string.permission_camera_rationale, false, true)
}
