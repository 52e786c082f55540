package max;

import com.google.android.material.shape.ShapePath;

public class ShapeRenderer {

    // Has no drawing of its own; subclasses override it.
    public void draw(ShapePath paint, float size, float width, float height) {
        // Throwing null raises a NullPointerException, so any call that reaches this body always
        // fails.
        throw null;
    }
}
