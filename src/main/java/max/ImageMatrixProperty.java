/*
 * Property that exposes an ImageView's image matrix, so it can be read and set by name, for
 * example by property animators.
 */
package max;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property<ImageView, Matrix> {
    public final Matrix matrix = new Matrix();

    public ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");
    }

    @Override
    public Matrix get(ImageView object) {
        // get copies into one reused Matrix, so each call overwrites the value the previous call
        // returned.
        this.matrix.set(object.getImageMatrix());
        return this.matrix;
    }

    @Override
    public void set(ImageView object, Matrix value) {
        object.setImageMatrix(value);
    }
}
