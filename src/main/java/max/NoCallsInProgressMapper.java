/*
 * Singleton function over a (context, intent) Pair. If the intent's action is the app's
 * no-calls-in-progress broadcast, it logs and returns pm2.k(false); any other action gives
 * pm2.g(). A null pair or null intent throws.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.util.Pair;

import com.cysadex.main.frontend.MainActivity;

public final class NoCallsInProgressMapper<T, R> implements tn2 {
  @Override
  public Object apply(Object contextIntentPair) {
    Pair receiverData = (Pair) contextIntentPair;
    Intrinsics.checkNotNullParameter(receiverData, "contextIntentPair");
    Object intent = receiverData.second;
    Intrinsics.checkNotNullExpressionValue(intent, "contextIntentPair.second");
    pm2 result;
    if (Intrinsics.areEqual("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.NoCallsInProgress", ((Intent) intent).getAction())) {
      MainActivity.LOG.info("Received no calls in progress broadcast");
      result = pm2.k(Boolean.FALSE);
    } else {
      result = pm2.g();
    }
    return result;
  }

  public static final NoCallsInProgressMapper INSTANCE = new NoCallsInProgressMapper<>();
}
