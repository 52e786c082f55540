/*
 * Holds parallel color and offset arrays for a gradient, either spread evenly over two or three
 * colors or taken from matching lists.
 */
package max;

import java.util.List;

public final class GradientColors {
    public final int[] colors;
    public final float[] offsets;

    public GradientColors(int startColor, int endColor) {
        this.colors = new int[]{startColor, endColor};
        this.offsets = new float[]{0.0f, 1.0f};
    }

    /**
     * The size comes from colorList alone, so offsetList must have at least as many entries or get
     * throws.
     */
    public GradientColors(List<Integer> colorList, List<Float> offsetList) {
        int size = colorList.size();
        this.colors = new int[size];
        this.offsets = new float[size];
        for (int i = 0; i < size; i++) {
            this.colors[i] = colorList.get(i).intValue();
            this.offsets[i] = offsetList.get(i).floatValue();
        }
    }

    /**
     * Three colors sit at offsets 0, 0.5 and 1, so the center color lands exactly midway.
     */
    public GradientColors(int startColor, int centerColor, int endColor) {
        this.colors = new int[]{startColor, centerColor, endColor};
        this.offsets = new float[]{0.0f, 0.5f, 1.0f};
    }
}
