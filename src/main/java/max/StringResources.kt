package max

import android.content.Context
import android.util.SparseIntArray
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.context.GlobalContext

/**
 * String ids as shown to the user: in IM-with-SMS mode ConversationRepository installs idMap,
 * which swaps chat strings for their SMS variants. Ids not in the map are used as given.
 */
object StringResources {

    @JvmStatic
    var idMap: SparseIntArray? = null

    /** The id to show for the given string id. */
    @JvmStatic
    fun resolveStringId(id: Int): Int = idMap?.get(id, id) ?: id

    /** The text of the given string id, after remapping. */
    @JvmStatic
    fun getString(id: Int): String = GlobalContext.get().get<Context>().getString(resolveStringId(id))

    /** The message for a failed chat login, by ResultCode.code. */
    @JvmStatic
    fun errorMessageId(code: Int): Int = when (code) {
        ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER.code -> R.string.ERROR_SERVER_UNAVAILABLE_ERROR
        ResultCode.ERROR_BAD_CREDENTIALS.code -> R.string.ERROR_BAD_CREDENTIALS
        ResultCode.ERROR_NO_SERVICE.code -> R.string.im_not_enabled
        ResultCode.ERROR_NO_NETWORK.code -> R.string.ERROR_NETWORK_ERROR
        else -> R.string.ERROR_SERVER_ERROR
    }
}
