package max;

/**
 * The engine's contacts manager, as the service binder hands it out. No client uses any of its members.
 */
public interface ContactsManager {
}
