package max;

import com.google.firebase.encoders.ObjectEncoder;

/**
 * An encoder fallback that throws {@link LifecycleException} for any type that has no
 * encoder.
 */
public final class NoEncoderFallback implements ObjectEncoder {
    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final NoEncoderFallback INSTANCE = new NoEncoderFallback();

    /**
     * Always throws. A null element gives a NullPointerException from getClass instead.
     */
    @Override public void encode(Object element, Object context) {
        throw new LifecycleException(
                "Couldn't find encoder for type " + element.getClass().getCanonicalName());
    }
}
