package max;

import java.util.List;

/**
 * Describes one type parameter by its name, upper bounds and variance.
 */
public interface TypeParameter extends cz2 {
    String getName();

    List<ChatScreenState> getUpperBounds();

    KVariance getVariance();
}
