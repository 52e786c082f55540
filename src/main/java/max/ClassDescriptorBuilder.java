package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class ClassDescriptorBuilder extends Lambda implements Function1 {
    /**
     * Holds no state, so this single shared instance is reused.
     */
    public static final ClassDescriptorBuilder INSTANCE = new ClassDescriptorBuilder();

    public ClassDescriptorBuilder() {
        super(1);
    }

    // Wraps names longer than one character in the "L...;" descriptor form
    @Override
    public Object invoke(Object obj) {
        String str = (String) obj;
        // Empty and one-character strings come back unchanged; null input throws.
        return str.length() > 1 ? "L" + str + ";" : str;
    }
}
