/*
 * A share intent with its matching applications, in two variants: one carrying a list of
 * addresses, the other a string-to-string number map.
 */
package max

import android.content.Intent
import android.content.pm.ResolveInfo
import java.util.HashMap

sealed class ShareIntentRequest(
    val intent: Intent,
    val applications: List<ResolveInfo>,
) {
    class AddressesRequest(
        intent: Intent,
        applications: List<ResolveInfo>,
        val addresses: List<String>,
    ): ShareIntentRequest(intent, applications)

    class NumberMapRequest(
        intent: Intent,
        applications: List<ResolveInfo>,
        val numberMap: HashMap<String, String>,
    ): ShareIntentRequest(intent, applications)
}
