/*
 * Renders a vector shape resource as two paths, strokePath and fillPath, which updatePaths
 * rebuilds to fit the shape into the available area. loadAttributes must run first: it reads the
 * shape id and paint settings from XML attributes, loads the parsed PathShape through a shared
 * cache, and sets up the inherited paint. draw paints the fill path in view coordinates and the
 * stroke path after concatenating the inherited canvasMatrix, which is why updatePaths maps the
 * stroke path through that matrix's inverse.
 */
package max;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.io.InputStream;

/**
 * Draws a vector shape resource with a stroke and a fill.
 */
public class ShapeView extends ShapeRenderer
{
    /**
     * Set by loadAttributes and null until then, so updatePaths depends on loadAttributes having
     * run.
     */
    public PathShape shape;
    public final Path strokePath = new Path();
    public final Path fillPath = new Path();
    public final Matrix matrix = new Matrix();
    /**
     * Scratch pair holding the shape's width and height in its own units.
     */
    public final float[] size = new float[2];

    /**
     * -1 means no shape; loadAttributes throws if it is still -1 after reading attributes.
     */
    public int shapeResId = -1;
    /**
     * 1 gives a filled paint; any other value strokes. The value 0 also shrinks the fill area by
     * the stroke width.
     */
    public int fillStyle = 0;
    /**
     * -1 leaves the paint's cap and join unchanged, while 0 to 2 choose specific caps and joins in
     * loadAttributes.
     */
    public int strokeCap = -1;
    public int strokeJoin = -1;
    /**
     * Miter limit in pixels; only a positive value reaches the paint.
     */
    public int strokeMiter = 0;

    public ShapeView(int shapeResId)
    {
        this.shapeResId = shapeResId;
    }

    @Override
    public void updatePaths(int width, int height,
                            float boundsWidth, float boundsHeight,
                            float padLeft, float padTop, float padRight)
    {
        // Both paths are cleared on every call so no old geometry is kept.
        strokePath.reset();
        fillPath.reset();

        // get the size of the original shape
        size[0] = shape.width;
        size[1] = shape.height;

        // calculate transform that scales and translates the shape path to fit inside bounds
        matrix.reset();
        // A uniform scale fits the tighter dimension, and the space left over is split evenly. For
        // a 24x24 shape in 100x50 bounds, scale = min(100/24, 50/24) ≈ 2.083, giving 50x50, so tx
        // = round(25) = 25 and ty = 0.
        float scale = Math.min(boundsWidth/size[0], boundsHeight/size[1]);
        float tx = Math.round((boundsWidth - size[0]*scale) * 0.5f);
        float ty = Math.round((boundsHeight - size[1]*scale) * 0.5f);
        matrix.setScale(scale, scale);
        matrix.postTranslate(tx, ty);
        shape.path.transform(matrix, strokePath);
        // With strokeWidth 4, every point moves 4 right and 4 down.
        strokePath.offset(strokeWidth, strokeWidth);  // adjust for stroke width
        // fillPath is rebuilt only when there is a stroke. With strokeWidth 0 it stays empty from
        // the reset above, so draw paints no fill.
        if (strokeWidth > 0)
        {
            // With fill style 0 the shape is fitted into the view area reduced by the stroke width
            // and shifted by half of it; otherwise the whole view area is used.
            matrix.reset();
            float al = 0, at = 0, aw = viewWidth, ah = viewHeight;
            if (fillStyle == 0)
            {
                aw -= strokeWidth;
                ah -= strokeWidth;
                al += strokeWidth * 0.5f;
                at += strokeWidth * 0.5f;
             }
            // With a 100x100 view, strokeWidth 4, fillStyle 0 and a 24x24 shape, the area is
            // 96x96, the scale is 4, and tx = ty = round(0 + 2) = 2.
            scale = Math.min(aw/size[0], ah/size[1]);
            tx = Math.round((aw - size[0]*scale) * 0.5f + al);
            ty = Math.round((ah - size[1]*scale) * 0.5f + at);
            matrix.setScale(scale, scale);
            matrix.postTranslate(tx, ty);
            shape.path.transform(matrix, fillPath);
        }
        // inverse matrix to convert stroked path to units that can be pre-concatenated on the canvas
        matrix.reset();
        // If canvasMatrix cannot be inverted, invert leaves matrix as the identity from reset, so
        // the stroke path keeps its coordinates.
        canvasMatrix.invert(matrix);
        strokePath.transform(matrix);
    }

    @Override
    public void draw(Canvas canvas, Paint strokePaint, Paint fillPaint)
    {
        // save and restore confine the concat to this call. The fill is drawn before the concat,
        // and the stroke after it, where canvasMatrix undoes the inverse mapping applied in
        // updatePaths.
        canvas.save();
        canvas.drawPath(fillPath, fillPaint);
        canvas.concat(canvasMatrix);
        canvas.drawPath(strokePath, strokePaint);
        canvas.restore();
    }

    @Override
    public void loadAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        super.loadAttributes(context, attrs, defStyle);
        if (attrs != null)
        {
            // Indices 7, 3, 9, 10 and 11 give the shape id, fill style, cap, join and miter. The
            // current field values act as defaults, so a shapeResId passed to the constructor
            // survives when the XML omits one.
            TypedArray ta = context.obtainStyledAttributes(attrs, ThemeAttrs.attributeIds, defStyle, 0);
            shapeResId = ta.getResourceId(7, shapeResId);
            fillStyle = ta.getInt(3, fillStyle);
            strokeCap = ta.getInt(9, strokeCap);
            strokeJoin = ta.getInt(10, strokeJoin);
            strokeMiter = ta.getDimensionPixelSize(11, strokeMiter);
            ta.recycle();
        }
        // Fails at once when neither the constructor nor the attributes supplied a shape.
        if (shapeResId == -1)
            throw new RuntimeException("No resource is defined as shape");
        // ShapeCache.shapes is keyed by resource id, so a raw resource is parsed once and later
        // views with the same id reuse the same PathShape.
        PathShape cached = ShapeCache.shapes.get(shapeResId);
        if (cached == null)
        {
            InputStream in = null;
            try
            {
                in = context.getResources().openRawResource(shapeResId);
                cached = ShapeParser.parse(in);
                ShapeCache.shapes.put(shapeResId, cached);
            }
            finally
            {
                // The stream is closed even when parsing fails. A close error is ignored, while a
                // parse error still propagates and nothing is cached.
                if (in != null) try {in.close();}
                catch (Throwable ignore) {}
            }
        }
        shape = cached;
        fillStyle = fillStyle;
        // Style 1 fills; every other value, including the default 0, strokes.
        switch (fillStyle)
        {
            case 1:
                paint.setStyle(Paint.Style.FILL);
                break;
            default:
                paint.setStyle(Paint.Style.STROKE);
                break;
        }
        strokeCap = strokeCap;
        // Values outside 0 to 2, such as the default -1, leave the paint's cap as it was.
        switch (strokeCap)
        {
            case 0:
                paint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case 1:
                paint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case 2:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                break;
        }
        strokeJoin = strokeJoin;
        // Values outside 0 to 2, such as the default -1, leave the paint's join as it was.
        switch (strokeJoin)
        {
            case 0:
                paint.setStrokeJoin(Paint.Join.BEVEL);
                break;
            case 1:
                paint.setStrokeJoin(Paint.Join.MITER);
                break;
            case 2:
                paint.setStrokeJoin(Paint.Join.ROUND);
                break;
        }
        strokeMiter = strokeMiter;
        if (strokeMiter > 0)
            paint.setStrokeMiter(strokeMiter);
    }

    /**
     * Empties both paths but keeps the shape and paint settings, so nothing is drawn until
     * updatePaths runs again.
     */
    @Override
    public void reset()
    {
        strokePath.reset();
        fillPath.reset();
    }
}
