/*
 * Forces a logout when the SIM's MCC/MNC matches none of the provider's values. It sends an
 * analytics event, unlocks the login form, removes dialog 20, hides the dynamic screen and shows
 * the INVALID_SIM logout reason.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;
import com.cysadex.login.frontend.LoginActivity;

public final class InvalidSimLogout
  implements Runnable
{
  public final LoginActivity activity;
  
  public InvalidSimLogout(LoginActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    LoginActivity.logger.info("Invalid SIM, doesn't match any of the MCC/MNC values provided by their service provider, force logout");
    ParamsMap params = new ParamsMap();
    // An empty mccMnc means the values could not be read, so the event carries retrievalError
    // instead.
    if (MccMncChecker.mccMnc.length() > 0) {
      params.withParam("Invalid MCC/MNC", MccMncChecker.mccMnc);
    } else {
      params.withParam("Cannot retrieve MCC/MNC values", MccMncChecker.retrievalError);
    }
    AnalyticsTracker.sendEventWithDefaults$default((AnalyticsTracker)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null), "Not using valid SIM", params, false, 4);
    LoginActivity loginActivity = activity;
    loginActivity.setLoginFormLocked(false);
    loginActivity.removeDialog(20);
    activity.showDynamicScreen(false);
    activity.showLogoutReasonDialog(LogoutReason.INVALID_SIM);
  }
}
