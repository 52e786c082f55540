/*
 * Callback for the bound app service. On connect it casts the binder to ServiceBinderInterface and
 * asks its rating notifier whether to raise a rating notification for ACCESSION_MEETING.
 * Disconnect does nothing.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class AppServiceConnection implements ServiceConnection {

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    Intrinsics.checkNotNullParameter(service, "service");
    // A binder of any other type becomes null here and the check below throws, so the bound
    // service must hand back a ServiceBinderInterface.
    ServiceBinderInterface binder = (ServiceBinderInterface) (!(service instanceof ServiceBinderInterface) ? null : service);
    Intrinsics.checkNotNull(binder);
    binder.getRatingNotifier().maybeRaiseRatingNotification(RatingNotifier.UseLocation.ACCESSION_MEETING);
  }
}
