/*
 * Contract for a scanner overlay: it exposes the framing rectangle and the view size, and setters
 * for border, laser and mask styling and for a square shape.
 */
package max;

import android.graphics.Rect;

public interface ScannerViewFinder {
    Rect getFramingRect();

    int getHeight();

    int getWidth();

    void setBorderAlpha(float alpha);

    void setBorderColor(int color);

    void setBorderCornerRadius(int radius);

    void setBorderCornerRounded(boolean rounded);

    void setBorderLineLength(int length);

    void setBorderStrokeWidth(int width);

    void setLaserColor(int color);

    void setLaserEnabled(boolean enabled);

    void setMaskColor(int color);

    void setSquareViewFinder(boolean square);
}
