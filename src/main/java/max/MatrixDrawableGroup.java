package max;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.List;

/**
 * A simple drawable group which accepts a list of child operations and a {@link Matrix} to apply
 * onto them.
 */
public class MatrixDrawableGroup extends Canvas2.DrawOperation {

    public final List<Canvas2.DrawOperation> children;
    public final Matrix matrix;

    /**
     * Create new {@link MatrixDrawableGroup}.
     *
     * @param children drawable group children.
     * @param matrix   matrix to be applied.
     */
    public MatrixDrawableGroup(Canvas2 derivedSvgDrawable, final List<Canvas2.DrawOperation> children,
                               final Matrix matrix) {
        super();
        this.children = children;
        this.matrix = matrix;
    }

    @Override
    public void draw(final Matrix parentMatrix, final ShadowPainter presentationMap,
                     final int alpha, final Canvas canvas) {
        // Children draw in list order, each with the parent matrix combined with this group's
        // matrix and the same alpha, so later children paint over earlier ones.
        final Matrix combined = new Matrix(parentMatrix);
        combined.preConcat(matrix);
        for (Canvas2.DrawOperation c : children) {
            c.draw(combined, presentationMap, alpha, canvas);
        }
    }
}
