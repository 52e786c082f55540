package max;

/**
 * Adds no members; everything is inherited from BaseComponent.
 */
public class LegacyBase extends BaseComponent {
}
