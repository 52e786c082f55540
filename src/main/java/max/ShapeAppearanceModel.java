/*
 * Describes a shape's four corners and four edges: each corner has a renderer and a size, and each
 * edge has an edge helper. A nested Builder assembles these parts. A Builder starts from defaults,
 * from a copy of an existing model, or from styled attributes. On the attribute path,
 * builderFromAttributes picks a base style and an overlay style, and builderFromStyleAttributes
 * resolves each corner's family and size, falling back to shared values. withCornerSize returns a
 * new model built from a copied Builder instead of changing this one. isRoundRect checks whether
 * the current parts form a plain rounded rectangle for given bounds.
 */
package max;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public class ShapeAppearanceModel {
   /**
    * A relative corner size of 0.5, created once in the static initializer and shared by every
    * reference to it.
    */
   public static final CornerDimension HALF_CORNER_SIZE;
   public ScrollOffsetHelper bottomEdge;
   public CornerDimension bottomLeftCornerSize;
   public ShapeRenderer bottomLeftCorner;
   public CornerDimension bottomRightCornerSize;
   public ShapeRenderer bottomRightCorner;
   public ScrollOffsetHelper leftEdge;
   public ScrollOffsetHelper rightEdge;
   public ScrollOffsetHelper topEdge;
   public CornerDimension topLeftCornerSize;
   public ShapeRenderer topLeftCorner;
   public CornerDimension topRightCornerSize;
   public ShapeRenderer topRightCorner;

   static {
      HALF_CORNER_SIZE = new RelativeCornerDimension(0.5F);
   }

   /**
    * Defaults are four rounded renderers, four absolute sizes of zero and four plain edge helpers.
    * A default model therefore passes isRoundRect's edge-class and corner-type checks.
    */
   public ShapeAppearanceModel() {
      ShapeRenderer corner = new RoundedShapeRenderer();
      this.topLeftCorner = corner;
      corner = new RoundedShapeRenderer();
      this.topRightCorner = corner;
      corner = new RoundedShapeRenderer();
      this.bottomRightCorner = corner;
      corner = new RoundedShapeRenderer();
      this.bottomLeftCorner = corner;
      CornerDimension size = new AbsoluteCornerDimension(0.0F);
      this.topLeftCornerSize = size;
      size = new AbsoluteCornerDimension(0.0F);
      this.topRightCornerSize = size;
      size = new AbsoluteCornerDimension(0.0F);
      this.bottomRightCornerSize = size;
      size = new AbsoluteCornerDimension(0.0F);
      this.bottomLeftCornerSize = size;
      ScrollOffsetHelper edge = new ScrollOffsetHelper();
      this.topEdge = edge;
      edge = new ScrollOffsetHelper();
      this.rightEdge = edge;
      edge = new ScrollOffsetHelper();
      this.bottomEdge = edge;
      edge = new ScrollOffsetHelper();
      this.leftEdge = edge;
   }

   /**
    * Copies references, not objects, from the builder. The builder's setters assign new size
    * objects, so later calls on that builder leave an already built model unchanged.
    */
   private ShapeAppearanceModel(ShapeAppearanceModel.Builder builder) {
      this.topLeftCorner = builder.topLeftCorner;
      this.topRightCorner = builder.topRightCorner;
      this.bottomRightCorner = builder.bottomRightCorner;
      this.bottomLeftCorner = builder.bottomLeftCorner;
      this.topLeftCornerSize = builder.topLeftCornerSize;
      this.topRightCornerSize = builder.topRightCornerSize;
      this.bottomRightCornerSize = builder.bottomRightCornerSize;
      this.bottomLeftCornerSize = builder.bottomLeftCornerSize;
      this.topEdge = builder.topEdge;
      this.rightEdge = builder.rightEdge;
      this.bottomEdge = builder.bottomEdge;
      this.leftEdge = builder.leftEdge;
   }

   /**
    * Reads the base shape style id (index 0) and the overlay id (index 1), each defaulting to 0.
    * It then recycles the array and resolves both through builderFromStyleAttributes.
    */
   public static ShapeAppearanceModel.Builder builderFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CornerDimension defaultCornerSize) {
      TypedArray attributes = context.obtainStyledAttributes(attrs, MaterialStyleables.MaterialShape, defStyleAttr, defStyleRes);
      int shapeAppearanceRes = attributes.getResourceId(0, 0);
      int overlayRes = attributes.getResourceId(1, 0);
      attributes.recycle();
      return builderFromStyleAttributes(context, shapeAppearanceRes, overlayRes, defaultCornerSize);
   }

   public static ShapeAppearanceModel.Builder builderFromStyleAttributes(Context context, int styleRes, int overlayRes, CornerDimension defaultCornerSize) {
      int attrsRes = styleRes;
      // An overlay style is applied on top of the base style through a themed context
      if (overlayRes != 0) {
         context = new ContextThemeWrapper(context, styleRes);
         attrsRes = overlayRes;
      }

      TypedArray attributes = context.obtainStyledAttributes(attrsRes, MaterialStyleables.ShapeAppearance);

      ShapeAppearanceModel.Builder builder;
      try {
         // Each corner's family falls back to the shared family at index 0, which itself defaults
         // to 0. Each corner's size falls back to the shared size at index 5, then to
         // defaultCornerSize. For example, if only index 5 is 8dp and index 8 is 50%, top-left
         // gets a relative size of 0.5 and the other corners get 8dp in pixels.
         int cornerFamily = attributes.getInt(0, 0);
         int topLeftFamily = attributes.getInt(3, cornerFamily);
         int topRightFamily = attributes.getInt(4, cornerFamily);
         int bottomRightFamily = attributes.getInt(2, cornerFamily);
         int bottomLeftFamily = attributes.getInt(1, cornerFamily);
         CornerDimension cornerSize = getCornerSize(attributes, 5, defaultCornerSize);
         CornerDimension topLeftSize = getCornerSize(attributes, 8, cornerSize);
         CornerDimension topRightSize = getCornerSize(attributes, 9, cornerSize);
         CornerDimension bottomRightSize = getCornerSize(attributes, 7, cornerSize);
         CornerDimension bottomLeftSize = getCornerSize(attributes, 6, cornerSize);
         builder = new ShapeAppearanceModel.Builder();
         // The assignment inside the argument is what sets the corner renderer. The value returned
         // by getCornerSizeValue is discarded.
         ShapeAppearanceModel.Builder.getCornerSizeValue(builder.topLeftCorner = ThemeAttrs.createCorner(topLeftFamily));
         builder.topLeftCornerSize = topLeftSize;
         ShapeAppearanceModel.Builder.getCornerSizeValue(builder.topRightCorner = ThemeAttrs.createCorner(topRightFamily));
         builder.topRightCornerSize = topRightSize;
         ShapeAppearanceModel.Builder.getCornerSizeValue(builder.bottomRightCorner = ThemeAttrs.createCorner(bottomRightFamily));
         builder.bottomRightCornerSize = bottomRightSize;
         ShapeAppearanceModel.Builder.getCornerSizeValue(builder.bottomLeftCorner = ThemeAttrs.createCorner(bottomLeftFamily));
         builder.bottomLeftCornerSize = bottomLeftSize;
      } finally {
         attributes.recycle();
      }

      return builder;
   }

   /**
    * A missing value returns the default. TYPE_DIMENSION (5) is converted to whole pixels with the
    * display metrics, so 4dp at density 2.0 becomes an absolute size of 8. TYPE_FRACTION (6)
    * becomes a relative size, so 50% gives 0.5. Any other type also returns the default.
    */
   public static CornerDimension getCornerSize(TypedArray attributes, int index, CornerDimension defaultValue) {
      TypedValue value = attributes.peekValue(index);
      if (value == null) {
         return defaultValue;
      } else {
         int type = value.type;
         if (type == 5) {
            return new AbsoluteCornerDimension((float)TypedValue.complexToDimensionPixelSize(value.data, attributes.getResources().getDisplayMetrics()));
         } else {
            return (CornerDimension)(type == 6 ? new RelativeCornerDimension(value.getFraction(1.0F, 1.0F)) : defaultValue);
         }
      }
   }

   /**
    * Returns true only when three checks all pass: the edge classes, the sizes resolved against
    * the bounds, and the renderer types.
    */
   public boolean isRoundRect(RectF bounds) {
      boolean hasRoundedCorners = false;
      boolean hasDefaultEdges;
      // Exact class equality, so a subclass of ScrollOffsetHelper on any edge makes the result
      // false.
      if (this.leftEdge.getClass().equals(ScrollOffsetHelper.class) && this.rightEdge.getClass().equals(ScrollOffsetHelper.class) && this.topEdge.getClass().equals(ScrollOffsetHelper.class) && this.bottomEdge.getClass().equals(ScrollOffsetHelper.class)) {
         hasDefaultEdges = true;
      } else {
         hasDefaultEdges = false;
      }

      float cornerSize = this.topLeftCornerSize.getSize(bounds);
      boolean cornerSizesEqual;
      // Sizes are resolved against the bounds and compared as exact floats. A relative size
      // matches an absolute one only when it resolves to the same value for these bounds.
      if (this.topRightCornerSize.getSize(bounds) == cornerSize && this.bottomLeftCornerSize.getSize(bounds) == cornerSize && this.bottomRightCornerSize.getSize(bounds) == cornerSize) {
         cornerSizesEqual = true;
      } else {
         cornerSizesEqual = false;
      }

      // Uses instanceof, so subclasses of RoundedShapeRenderer still count as rounded, unlike the
      // edge check.
      if (this.topRightCorner instanceof RoundedShapeRenderer && this.topLeftCorner instanceof RoundedShapeRenderer && this.bottomRightCorner instanceof RoundedShapeRenderer && this.bottomLeftCorner instanceof RoundedShapeRenderer) {
         hasRoundedCorners = true;
      }

      return hasDefaultEdges && cornerSizesEqual && hasRoundedCorners;
   }

   /**
    * Only the four sizes change, each to an absolute value. Corner renderers and edges are shared
    * with this model by reference.
    */
   public ShapeAppearanceModel withCornerSize(float cornerSize) {
      ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder(this);
      builder.setAllCornerSizes(cornerSize);
      return builder.build();
   }

   /**
    * Mirrors the model's twelve part fields. build hands the builder to the private model
    * constructor.
    */
   public static final class Builder {
      public ScrollOffsetHelper bottomEdge;
      public CornerDimension bottomLeftCornerSize;
      public ShapeRenderer bottomLeftCorner;
      public CornerDimension bottomRightCornerSize;
      public ShapeRenderer bottomRightCorner;
      public ScrollOffsetHelper leftEdge;
      public ScrollOffsetHelper rightEdge;
      public ScrollOffsetHelper topEdge;
      public CornerDimension topLeftCornerSize;
      public ShapeRenderer topLeftCorner;
      public CornerDimension topRightCornerSize;
      public ShapeRenderer topRightCorner;

      public Builder() {
         ShapeRenderer corner = new RoundedShapeRenderer();
         this.topLeftCorner = corner;
         corner = new RoundedShapeRenderer();
         this.topRightCorner = corner;
         corner = new RoundedShapeRenderer();
         this.bottomRightCorner = corner;
         corner = new RoundedShapeRenderer();
         this.bottomLeftCorner = corner;
         CornerDimension size = new AbsoluteCornerDimension(0.0F);
         this.topLeftCornerSize = size;
         size = new AbsoluteCornerDimension(0.0F);
         this.topRightCornerSize = size;
         size = new AbsoluteCornerDimension(0.0F);
         this.bottomRightCornerSize = size;
         size = new AbsoluteCornerDimension(0.0F);
         this.bottomLeftCornerSize = size;
         ScrollOffsetHelper edge = new ScrollOffsetHelper();
         this.topEdge = edge;
         edge = new ScrollOffsetHelper();
         this.rightEdge = edge;
         edge = new ScrollOffsetHelper();
         this.bottomEdge = edge;
         edge = new ScrollOffsetHelper();
         this.leftEdge = edge;
      }

      /**
       * Fills all twelve fields with defaults first and then overwrites every one of them from
       * other, so none of the defaults survive.
       */
      public Builder(ShapeAppearanceModel other) {
         ShapeRenderer corner = new RoundedShapeRenderer();
         this.topLeftCorner = corner;
         corner = new RoundedShapeRenderer();
         this.topRightCorner = corner;
         corner = new RoundedShapeRenderer();
         this.bottomRightCorner = corner;
         corner = new RoundedShapeRenderer();
         this.bottomLeftCorner = corner;
         CornerDimension size = new AbsoluteCornerDimension(0.0F);
         this.topLeftCornerSize = size;
         size = new AbsoluteCornerDimension(0.0F);
         this.topRightCornerSize = size;
         size = new AbsoluteCornerDimension(0.0F);
         this.bottomRightCornerSize = size;
         size = new AbsoluteCornerDimension(0.0F);
         this.bottomLeftCornerSize = size;
         ScrollOffsetHelper edge = new ScrollOffsetHelper();
         this.topEdge = edge;
         edge = new ScrollOffsetHelper();
         this.rightEdge = edge;
         edge = new ScrollOffsetHelper();
         this.bottomEdge = edge;
         edge = new ScrollOffsetHelper();
         this.leftEdge = edge;
         this.topLeftCorner = other.topLeftCorner;
         this.topRightCorner = other.topRightCorner;
         this.bottomRightCorner = other.bottomRightCorner;
         this.bottomLeftCorner = other.bottomLeftCorner;
         this.topLeftCornerSize = other.topLeftCornerSize;
         this.topRightCornerSize = other.topRightCornerSize;
         this.bottomRightCornerSize = other.bottomRightCornerSize;
         this.bottomLeftCornerSize = other.bottomLeftCornerSize;
         this.topEdge = other.topEdge;
         this.rightEdge = other.rightEdge;
         this.bottomEdge = other.bottomEdge;
         this.leftEdge = other.leftEdge;
      }

      /**
       * Returns -1 for every input, including null and renderers of any other type. The type
       * checks do not change the result.
       */
      public static float getCornerSizeValue(ShapeRenderer corner) {
         if (corner instanceof RoundedShapeRenderer) {
            ((RoundedShapeRenderer)corner).getClass();
            return -1.0F;
         } else {
            if (corner instanceof CutShapeRenderer) {
               ((CutShapeRenderer)corner).getClass();
            }

            return -1.0F;
         }
      }

      public ShapeAppearanceModel build() {
         return new ShapeAppearanceModel(this);
      }

      /**
       * Gives each corner its own absolute size object with the same value, and returns this so
       * calls can be chained.
       */
      public ShapeAppearanceModel.Builder setAllCornerSizes(float cornerSize) {
         this.topLeftCornerSize = new AbsoluteCornerDimension(cornerSize);
         this.topRightCornerSize = new AbsoluteCornerDimension(cornerSize);
         this.bottomRightCornerSize = new AbsoluteCornerDimension(cornerSize);
         this.bottomLeftCornerSize = new AbsoluteCornerDimension(cornerSize);
         return this;
      }

      /**
       * Each single-corner setter replaces only that corner's size with an absolute value. The
       * corner's renderer stays as it is.
       */
      public ShapeAppearanceModel.Builder setBottomLeftCornerSize(float cornerSize) {
         this.bottomLeftCornerSize = new AbsoluteCornerDimension(cornerSize);
         return this;
      }

      public ShapeAppearanceModel.Builder setBottomRightCornerSize(float cornerSize) {
         this.bottomRightCornerSize = new AbsoluteCornerDimension(cornerSize);
         return this;
      }

      public ShapeAppearanceModel.Builder setTopLeftCornerSize(float cornerSize) {
         this.topLeftCornerSize = new AbsoluteCornerDimension(cornerSize);
         return this;
      }

      public ShapeAppearanceModel.Builder setTopRightCornerSize(float cornerSize) {
         this.topRightCornerSize = new AbsoluteCornerDimension(cornerSize);
         return this;
      }
   }
}
