/*
 * Blends two ARGB colors with source-over compositing, channel by channel, and replaces the alpha
 * byte of a color.
 */
package max;

import android.graphics.Color;

/** Color blending helpers. */
public final class ColorUtils {

  static {
    // Allocated on class load; the instance is not kept
    new ThreadLocal<>();
  }

  public static int blendChannel(int backgroundComponent, int backgroundAlpha,
                                 int foregroundComponent, int foregroundAlpha, int resultAlpha) {
    // A zero result alpha happens only when both inputs are fully transparent; returning 0 also
    // avoids dividing by zero.
    if (resultAlpha == 0) {
      return 0;
    }
    // Weights the foreground by its alpha and the background by its alpha times what the
    // foreground leaves, then normalises by the result alpha; an opaque foreground gives
    // 255*255*c/(255*255) = c.
    return((foregroundComponent * (255 * foregroundAlpha)) +
        (backgroundComponent * backgroundAlpha * (255 - foregroundAlpha))) / (255 * resultAlpha);
  }

  public static int blendColors(int background, int foreground) {
    int foregroundAlpha = Color.alpha(foreground);
    int backgroundAlpha = Color.alpha(background);
    // Alpha is composited as 1-(1-a)(1-b) on a 0–255 scale; for example, 128 over 128 gives
    // 255-127*127/255 = 192.
    int resultAlpha = 255 - ((255 - backgroundAlpha) * (255 - foregroundAlpha)) / 255;
    int resultRed =
        blendChannel(Color.red(background), backgroundAlpha, Color.red(foreground), foregroundAlpha, resultAlpha);
    int resultGreen =
        blendChannel(Color.green(background), backgroundAlpha, Color.green(foreground), foregroundAlpha, resultAlpha);
    int resultBlue =
        blendChannel(Color.blue(background), backgroundAlpha, Color.blue(foreground), foregroundAlpha, resultAlpha);

    return Color.argb(resultAlpha, resultRed, resultGreen, resultBlue);
  }

  public static int withAlpha(int color, int alpha) {
    if ((alpha < 0) || (alpha > 255)) {
      throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }
    // Clears the top byte and shifts alpha into bits 24 to 31, so alpha 128 on 0xFF112233 gives
    // 0x80112233.
    return (color & 0x00FFFFFF) | (alpha << 24);
  }

}
