/*
 * TypeEvaluator that blends two ARGB colour ints for animations and is used through the shared
 * INSTANCE. Alpha is blended as it is. Red, green and blue are raised to the power 2.2 to reach
 * linear values, blended, then raised to 1/2.2 before being packed back into an int.
 */
package max;

import android.animation.TypeEvaluator;

public class ColorEvaluator implements TypeEvaluator {
    public static final ColorEvaluator INSTANCE;

    static {
        INSTANCE = new ColorEvaluator();
    }

    @Override
    public Object evaluate(final float fraction, final Object startValue, final Object endValue) {
        final int startInt = (int) startValue;
        // Each channel is taken out by shifting and masking 8 bits and then scaled to 0..1; for
        // example, alpha 0x80 becomes 128/255, about 0.502.
        final float startA = (startInt >> 24 & 0xFF) / 255.0f;
        final int endInt = (int) endValue;
        // Colour channels are interpolated in linear space (gamma 2.2)
        final double gamma = 2.2;
        final float startR = (float) Math.pow((startInt >> 16 & 0xFF) / 255.0f, gamma);
        final float startG = (float) Math.pow((startInt >> 8 & 0xFF) / 255.0f, gamma);
        final float startB = (float) Math.pow((startInt & 0xFF) / 255.0f, gamma);
        final float endR = (float) Math.pow((endInt >> 16 & 0xFF) / 255.0f, gamma);
        final float endG = (float) Math.pow((endInt >> 8 & 0xFF) / 255.0f, gamma);
        final float endB = (float) Math.pow((endInt & 0xFF) / 255.0f, gamma);
        // Every channel gives CommonUtils.scaleAndOffset its end value, its start value, the
        // fraction and the start value again, and the result is the blended value for that
        // fraction.
        final float alpha = CommonUtils.scaleAndOffset((endInt >> 24 & 0xFF) / 255.0f, startA, fraction, startA);
        final float red = CommonUtils.scaleAndOffset(endR, startR, fraction, startR);
        final float green = CommonUtils.scaleAndOffset(endG, startG, fraction, startG);
        final float blue = CommonUtils.scaleAndOffset(endB, startB, fraction, startB);
        // 0.45454545454545453 is 1/2.2, which undoes the linear conversion. Each channel is then
        // rounded back to 0..255 and shifted into its byte: alpha to bit 24, red to 16, green to 8
        // and blue to 0.
        return Math.round((float)Math.pow(blue, 0.45454545454545453) * 255.0f) | (Math.round(alpha * 255.0f) << 24 |
                Math.round((float)Math.pow(red, 0.45454545454545453) * 255.0f) << 16) | Math.round((float)Math.pow(green, 0.45454545454545453) *
                255.0f) << 8;
    }
}
