/*
 * A ChatScreenState that also exposes a reflective Java Type.
 */
package max;

import java.lang.reflect.Type;

public interface GenericTypeProvider extends ChatScreenState {
    Type getJavaType();
}
