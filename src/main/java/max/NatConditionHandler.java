package max;

public final class NatConditionHandler implements KoinComponent {
  public int maxAttempts;
  public boolean natConditionActive;
  public final MeetingSipCore context;
  public int attemptCount;
  public final Lazy settings;
  
  public NatConditionHandler(MeetingSipCore context) {
    this.context = context;
    // The settings store is looked up only on the first getSettings() call, and that lookup is
    // synchronized.
    this.settings = it2.c2(LazyMode.SYNCHRONIZED, new SettingsLookup(this, null, null));
    RegistrationRepository repo = (RegistrationRepository) GlobalKoin.getKoin()._scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(RegistrationRepository.class), null, null);
    // Push is turned off for the configured username when the handler is created, so the settings
    // store is looked up right away.
    repo.setEnablePush(getSettings().getUsername(), false);
  }
  
  @Override
  public Koin getKoin() {
    return GlobalKoin.getKoin();
  }
  
  /**
   * Acts only while the flag is set. Repeat calls do nothing and do not log.
   */
  public void clearNatCondition() {
    if (natConditionActive) {
      natConditionActive = false;
      RegistrationRepository repo = (RegistrationRepository) GlobalKoin.getKoin()._scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(RegistrationRepository.class), null, null);
      repo.setEnablePush(getSettings().getUsername(), false);
      context.getSdkHelper().log.info("Bad NAT condition cleared");
    }
  }
  
  public final PpsDataStore getSettings() {
    return (PpsDataStore) settings.getValue();
  }
}
