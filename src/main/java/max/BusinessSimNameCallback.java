package max;

import com.cysadex.login.frontend.ConfigureBusinessSimActivity;

public final class BusinessSimNameCallback<T> implements Observer2 {
   public final ConfigureBusinessSimActivity activity;

   public BusinessSimNameCallback(ConfigureBusinessSimActivity activity) {
      this.activity = activity;
   }

   /**
    * Expects a String and stores it as the activity's additional identity.
    */
   @Override
   public void a(Object value) {
      String identity = (String)value;
      this.activity.additionalIdentity = identity;
   }
}
