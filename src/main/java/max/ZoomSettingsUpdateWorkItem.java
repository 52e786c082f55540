/*
 * A sync step selected by a single flag bit (1 << 29), with no follow-up bits, that refreshes
 * web-collaboration settings when CosFeatureGate reports isEmergencyAllowed. It sends the
 * subscriber session's service indication and copies its values. If those values carry a
 * web_collab_token, it hands the token to any pending login callback and saves the values to the
 * account; otherwise it resets the settings from the server source. doWork always returns 0, so
 * runWork only clears this item's bit.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;
import android.content.ContentValues;

public final class ZoomSettingsUpdateWorkItem extends WorkItem implements KoinComponent {
   public final SubscriberSession fetchSi;

   public ZoomSettingsUpdateWorkItem(WorkItemParameters parameters, SubscriberSession fetchSi) {
      super(parameters, "UpdateZoomSettingsWorkItem", 536870912L, 0L);
      this.fetchSi = fetchSi;
   }

   public final void updateZoomSettings() throws SessionExpiredException {
      this.syncThread.store.sendServiceIndications(java.util.Collections.singletonList(this.fetchSi));
      ContentValues values = new ContentValues();
      this.fetchSi.writeValues(values);
      String token = values.getAsString("web_collab_token");
      if (token != null) {
         WorkRequestManager manager = this.requestManager;
         // The pending callback is one-shot: it is cleared once a token arrives, whether or not
         // one was set.
         ZoomSdkManager.LoginCallback callback = manager.pendingErrorCallback;
         if (callback != null) {
            callback.onError(token);
         }

         manager.pendingErrorCallback = null;
         this.account.saveValues(values);
      } else {
         this.requestManager.resetZoomSettings(SettingsSource.SERVER);
      }

   }

   @Override
   public long doWork() throws SessionExpiredException {
      this.log.info("doWork");
      if (((CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null)).isEmergencyAllowed()) {
         try {
            // Lets the compiler accept the catch of an exception thrown undeclared.
            if (false) {
               throw (NoSuchObjectException) null;
            }
            this.updateZoomSettings();
         } catch (NoSuchObjectException e) {
            this.log.warn("Caught NoSuchObjectException for SI: " + e.id);
            this.requestManager.resetZoomSettings(SettingsSource.SERVER);
            ContentValues values = new ContentValues();
            values.put("web_collab_id", (String) null);
            values.put("web_collab_token", (String) null);
            this.account.saveValues(values);
         }
      }

      return 0L;
   }
}
