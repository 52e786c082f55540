package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A broadcast receiver that registers its own intent filter with the shared
 * {@link BroadcastSender}.
 *
 * To use this class:
 * 1) Create a class that extends this.
 * 2) Override getIntentFilter() to supply the intent filter.
 * 3) Call {@link #register()} to start listening.
 * 4) When you are finished listening for intents call {@link #unregister()}
 */
public abstract class LocalBroadcastReceiver extends BroadcastReceiver implements KoinComponent {

  public final TaggedLogger LOG;
  public final Lazy broadcastManager;

  /**
   * An anonymous subclass has an empty simple name, so its log tag falls back to this base class.
   */
  public LocalBroadcastReceiver() {
    CharSequence str = getClass().getSimpleName();
    Intrinsics.checkNotNullExpressionValue(str, "javaClass.simpleName");
    TaggedLogger logger;
    if (str.length() == 0) {
      logger = new TaggedLogger(LocalBroadcastReceiver.class);
    } else {
      String simpleName = getClass().getSimpleName();
      Intrinsics.checkNotNullExpressionValue(simpleName, "javaClass.simpleName");
      logger = new TaggedLogger(simpleName, null);
    }
    this.LOG = logger;
    // BroadcastSender is resolved from the global Koin only on the first register or unregister.
    // SYNCHRONIZED means concurrent first calls resolve it once.
    this.broadcastManager = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
      @Override
      public final Object invoke() {
        return LocalBroadcastReceiver.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
      }
    });
  }

  /**
   * The filter that this local broadcast receiver will listen to.
   */
  public abstract IntentFilter getIntentFilter();

  @Override
  public Koin getKoin() {
    return KoinJavaComponent.getKoin();
  }

  /**
   * Registers to listen for intents matching {@link #getIntentFilter()}.
   */
  public final void register() {
    LOG.logLifecycle("Register MultiLocalBroadcastReceiver");
    ((BroadcastSender) this.broadcastManager.getValue()).registerReceiver(this, getIntentFilter());
  }

  /**
   * Stops listening for intents matching {@link #getIntentFilter()}.
   */
  public final void unregister() {
    LOG.logLifecycle("Unregister MultiLocalBroadcastReceiver");
    ((BroadcastSender) this.broadcastManager.getValue()).unregisterReceiver(this);
  }
}
