/*
 * Mutable holder of anchor widgets, sizes, flags and bias for a layout widget. Only parent, index
 * and visibility are set at construction; every other field starts at its Java default, and bias
 * starts at 0.
 */
package max;

import java.util.ArrayList;

public class WidgetAnchorState {
    public LayoutWidget left;
    public LayoutWidget right;
    public LayoutWidget top;
    public LayoutWidget bottom;
    public LayoutWidget baseline;
    public LayoutWidget centerX;
    public ArrayList<LayoutWidget> widgets;
    public int widgetX;
    public int widgetY;
    public int widgetCount;
    public int totalSize;
    public int totalMargins;
    public boolean locked;
    public boolean resolved;
    public boolean hasWeights;
    public boolean hasRatio;
    public float bias = 0.0f;
    public boolean visible = false;
    public LayoutWidget parent;
    public int index;

    public WidgetAnchorState(LayoutWidget parent, int index, boolean visible) {
        this.parent = parent;
        this.index = index;
        this.visible = visible;
    }
}
