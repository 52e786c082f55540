package max;

import android.graphics.Path;
import android.graphics.RectF;

public class PathShape {
    public final float height;
    public final Path path;
    public final float width;

    public PathShape(Path path, float width, float height) {
        this.path = path;
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // Without a size, take it from the path's bounds and move the path to the origin.
        if (width <= 0.0f && height <= 0.0f) {
            width = (float) Math.ceil((double) bounds.width());
            height = (float) Math.ceil((double) bounds.height());
            // Left and top are both floored, so left 2.7 and top 3.4 shift the path by -2 and
            // -3.
            path.offset(((float) Math.floor((double) bounds.left)) * -1.0f, ((float) Math.floor((double) bounds.top)) * -1.0f);
        }
        this.width = width;
        this.height = height;
    }
}
