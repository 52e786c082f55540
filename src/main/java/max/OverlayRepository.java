package max;

/**
 * The type the call overlay's first lazy Koin lookup asks for (OverlayRepositoryProvider). The overlay never
 * reads the looked-up value, so the type carries no members.
 */
public final class OverlayRepository {
}
