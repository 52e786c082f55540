/*
 * Decides whether a full-screen notification may be shown and whether spoken accessibility
 * feedback is active. The foreground state comes from a ForegroundTracker that Koin resolves
 * lazily from its root scope on first use. Display is allowed when the app is in the foreground or
 * when the platform lets it take the foreground. That second condition depends only on the API
 * level.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.accessibility.AccessibilityManager;

import com.cysadex.common.ForegroundTracker;

import java.util.Collection;

public final class FullScreenNotificationPolicy implements KoinComponent {
   public static final TaggedLogger LOG = new TaggedLogger(FullScreenNotificationPolicy.class);
   public final Context context;
   /**
    * Holds the ForegroundTracker lookup. Koin resolves it once, on the first getValue, and does
    * not repeat it.
    */
   public final Lazy foregroundTracker;
   public final KeyguardManager keyguardManager;
   public final PowerManager powerManager;

   public FullScreenNotificationPolicy(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      this.powerManager = context.getSystemService(PowerManager.class);
      this.keyguardManager = context.getSystemService(KeyguardManager.class);
      // SYNCHRONIZED mode makes concurrent first calls resolve the tracker once and all see the
      // same instance.
      this.foregroundTracker = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ForegroundTrackerLookup(this, null, null));
   }

   public final boolean canStealForeground() {
      boolean canSteal;
      // Below API level 29 (Android 10) this returns true. On 29 and above it always returns
      // false, so from then on display depends on the foreground state alone.
      if(Build.VERSION.SDK_INT < 29) {
         canSteal = true;
      } else {
         canSteal = false;
      }

      CommonUtils.logConcatBool("Can steal foreground: ", canSteal, LOG);
      return canSteal;
   }

   public final boolean canShowFullScreenNotification() {
      boolean isInForeground = ((ForegroundTracker)this.foregroundTracker.getValue()).isForeground;
      boolean canStealForeground = this.canStealForeground();
      boolean okToDisplay;
      // Only the case of being in the background on API 29 or above gives false. For example,
      // background on API 28 is true, and foreground on API 33 is true.
      if(!isInForeground && !canStealForeground) {
         okToDisplay = false;
      } else {
         okToDisplay = true;
      }

      LOG.info("okToDisplayFullScreenNotification: " + okToDisplay + " based on isInForeground: " + isInForeground + " and can steal foreground: " + canStealForeground);
      return okToDisplay;
   }

   @Override
   public Koin getKoin() {
      return KoinJavaComponent.getKoin();
   }

   /**
    * Returns true only when accessibility is enabled and at least one enabled service gives spoken
    * feedback.
    */
   public final boolean isSpokenFeedbackEnabled() {
      Context context = this.context;
      Object service = context.getSystemService(AccessibilityManager.class);
      // If the system has no AccessibilityManager, this throws NullPointerException rather than
      // returning false.
      Intrinsics.checkNotNull(service);
      AccessibilityManager accessibilityManager = (AccessibilityManager)service;
      boolean spokenFeedback;
      if(accessibilityManager.isEnabled()) {
         // Argument 1 is AccessibilityServiceInfo.FEEDBACK_SPOKEN, so services with other feedback
         // types are not counted.
         Collection spokenServices = accessibilityManager.getEnabledAccessibilityServiceList(1);
         Intrinsics.checkNotNullExpressionValue(spokenServices, "accessibilityManager.get\u2026viceInfo.FEEDBACK_SPOKEN)");
         if(!spokenServices.isEmpty()) {
            spokenFeedback = true;
         } else {
            spokenFeedback = false;
         }
      } else {
         spokenFeedback = false;
      }

      return spokenFeedback;
   }

   /**
    * Function0 passed to the lazy delegate. Invoking it fetches the ForegroundTracker from the
    * given component's Koin root scope.
    */
   public static final class ForegroundTrackerLookup extends Lambda implements Function0 {
      public final KoinComponent component;

      @Override
      public final Object invoke() {
         return this.component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ForegroundTracker.class), null, null);
      }

      /**
       * The qualifier and parameters arguments are not stored. The lookup always passes null for
       * both.
       */
      public ForegroundTrackerLookup(KoinComponent component, Qualifier qualifier, Function0 parameters) {
         super(0);
         this.component = component;
      }
   }
}
