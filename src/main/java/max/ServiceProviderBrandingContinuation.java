/*
 * Holds the suspended state of the branding lookup for its owner. When resumed, it stores the
 * result, marks the label and re-enters owner.onLoggedIn with itself.
 */
package max;

@DebugMetadata(c = "com.cysadex.cdap.CdapManager", f = "CdapManager.kt", l = { 93 }, m = "getServiceProviderBranding")
public final class ServiceProviderBrandingContinuation extends ContinuationImpl {
  public Object result;

  public int label;

  public final LoginStateUpdater owner;

  public ServiceProviderBrandingContinuation(LoginStateUpdater owner, Continuation completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Setting the top bit marks this object as being resumed rather than newly created, which the
    // suspend function's state handling checks.
    this.label |= Integer.MIN_VALUE;
    return this.owner.onLoggedIn(this);
  }
}
