package max;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class AppServiceConnection implements ServiceConnection {

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    tx2.e(service, "service");
    // A binder of any other type becomes null instead of failing the cast. The use is recorded
    // only through ServiceBinderInterface binders.
    ServiceBinderInterface binder = (ServiceBinderInterface) (!(service instanceof ServiceBinderInterface) ? null : service);
    tx2.c(binder);
    binder.getRatingNotifier().registerUse(RatingNotifier.UseLocation.ACCESSION_MEETING);
  }
}
