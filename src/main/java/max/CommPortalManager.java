package max;

/**
 * The engine's CommPortal manager, as the service binder hands it out. No client uses any of its members.
 */
public interface CommPortalManager {
}
