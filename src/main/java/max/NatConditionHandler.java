/*
 * Tracks a bad NAT condition for the SIP core and keeps the registration repository's unreliable
 * mark for the current user in step with it. Settings are resolved lazily from Koin the first time
 * they are needed, while the repository is looked up from the Koin root scope on each use.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
public final class NatConditionHandler implements KoinComponent {
  public int maxAttempts;
  public boolean natConditionActive;
  public final MeetingSipCore context;
  public int attemptCount;
  public final Lazy settings;
  /** Status code of the previous REGISTER response (0 after a reset). */
  public int lastStatus;
  /** 408s that followed a 200, counted by the SIP registration manager. */
  public int failureCount;
  public boolean unreliableReported;
  
  public NatConditionHandler(MeetingSipCore context) {
    this.context = context;
    // SYNCHRONIZED lazy mode makes concurrent first calls to getSettings() share one lookup.
    this.settings = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new SettingsLookup(this, null, null));
    RegistrationRepository repo = (RegistrationRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RegistrationRepository.class), null, null);
    // Constructing a handler always clears the unreliable mark for the user.
    repo.markUnreliable(getSettings().getUsername(), false);
  }
  
  @Override
  public Koin getKoin() {
    return KoinJavaComponent.getKoin();
  }
  
  public void clearNatCondition() {
    // Only an active condition is cleared, so repeated calls neither touch the repository nor log
    // again.
    if (natConditionActive) {
      natConditionActive = false;
      RegistrationRepository repo = (RegistrationRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RegistrationRepository.class), null, null);
      repo.markUnreliable(getSettings().getUsername(), false);
      context.getSdkHelper().log.info("Bad NAT condition cleared");
    }
  }
  
  public final PpsDataStore getSettings() {
    return (PpsDataStore) settings.getValue();
  }
}
