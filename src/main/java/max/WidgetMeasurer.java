/*
 * Measures constraint layout widgets through a measurer callback, reusing one Measure object as
 * the input and output record for every call, so overlapping calls would mix their values. It also
 * lays out the container at a requested size while its minimum sizes are cleared for the moment.
 */
package max;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class WidgetMeasurer {
    public u7Container container;
    public Measure measure = new Measure();
    public final ArrayList<LayoutWidget> widgets = new ArrayList<>();

    /**
     * Carries a widget's current behaviours and dimensions to the measurer, and brings back the
     * measured size, the baseline and whether the measurement changed.
     */
    public static class Measure {
        public int baseline;
        public int horizontalDimension;
        public LayoutWidget.DimensionBehaviour horizontalBehavior;
        public int measuredHeight;
        public int measuredWidth;
        public int verticalDimension;
        public LayoutWidget.DimensionBehaviour verticalBehavior;
        public boolean hasBaseline = false;
        public boolean measureChanged = false;
        public boolean forceMeasure = false;
    }

    public interface Measurer {
    }

    public WidgetMeasurer(u7Container container) {
        this.container = container;
    }

    /**
     * Fills the shared Measure from the widget, passes it to the measurer, which must be a
     * ConstraintLayout.b or the cast throws, then copies width, height and baseline back onto the
     * widget. It returns measureChanged, which is reset to false first so only this measurement
     * can set it.
     */
    public final boolean measure(Measurer measurer, LayoutWidget widget, boolean force) {
        this.measure.horizontalBehavior = widget.getHorizontalDimensionBehaviour();
        this.measure.verticalBehavior = widget.getVerticalDimensionBehaviour();
        this.measure.horizontalDimension = widget.getWidth();
        this.measure.verticalDimension = widget.getHeight();
        Measure measure2 = this.measure;
        measure2.measureChanged = false;
        measure2.forceMeasure = force;
        LayoutWidget.DimensionBehaviour horizontal = measure2.horizontalBehavior;
        LayoutWidget.DimensionBehaviour matchConstraint = LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean horizontalMatch = horizontal == matchConstraint;
        boolean verticalMatch = measure2.verticalBehavior == matchConstraint;
        // A MATCH_CONSTRAINT side with a positive ratio and a resolved default of 4 is reported as
        // FIXED. For example, ratio 1.5 with a horizontal default of 4 makes horizontalBehavior
        // FIXED.
        boolean horizontalRatio = horizontalMatch && widget.dimensionRatio > 0.0f;
        boolean verticalRatio = verticalMatch && widget.dimensionRatio > 0.0f;
        if (horizontalRatio && widget.resolvedMatchConstraintDefault[0] == 4) {
            measure2.horizontalBehavior = LayoutWidget.DimensionBehaviour.FIXED;
        }
        if (verticalRatio && widget.resolvedMatchConstraintDefault[1] == 4) {
            measure2.verticalBehavior = LayoutWidget.DimensionBehaviour.FIXED;
        }
        ((ConstraintLayout.b) measurer).a(widget, measure2);
        widget.setWidth(measure2.measuredWidth);
        widget.setHeight(measure2.measuredHeight);
        widget.hasBaseline = measure2.hasBaseline;
        // A baseline of 0 or less clears hasBaseline even when the measurer set it, overriding the
        // copy on the line above.
        widget.hasBaseline = (widget.baselineDistance = measure2.baseline) > 0;
        measure2.forceMeasure = false;
        return measure2.measureChanged;
    }

    /**
     * Applies the requested size to layout with its minimums cleared, raising each side to
     * whatever minimum is then in effect. It restores the original minimums before laying out the
     * container.
     */
    public final void applyMinimumSizes(u7Container layout, int width, int height) {
        int minWidth = layout.minWidth;
        int minHeight = layout.minHeight;
        layout.setMinWidth(0);
        layout.setMinHeight(0);
        layout.width = width;
        int currentMinWidth = layout.minWidth;
        if (width < currentMinWidth) {
            layout.width = currentMinWidth;
        }
        layout.height = height;
        int currentMinHeight = layout.minHeight;
        if (height < currentMinHeight) {
            layout.height = currentMinHeight;
        }
        layout.setMinWidth(minWidth);
        layout.setMinHeight(minHeight);
        this.container.layout();
    }
}
