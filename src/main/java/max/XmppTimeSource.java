package max;

/**
 * Koin bean of ServiceModuleDefinition; nothing else in the app reads it, so it holds no state.
 */
public final class XmppTimeSource {
}
