/*
 * Forwards each string the observed source emits to the configure-SIM activity, which stores it as
 * its additional identity.
 */
package max;

import androidx.lifecycle.Observer;

import com.cysadex.login.frontend.ConfigureBusinessSimActivity;

public final class BusinessSimNameCallback implements Observer<String> {
   public final ConfigureBusinessSimActivity activity;

   public BusinessSimNameCallback(ConfigureBusinessSimActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onChanged(String identity) {
      this.activity.setAdditionalIdentity(identity);
   }
}
