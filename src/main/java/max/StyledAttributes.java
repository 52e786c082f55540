/*
 * Wraps a TypedArray read from a Context. Plain lookups are forwarded as they are, while colour
 * lists, drawables and fonts given by resource id are resolved through the Context, AppCompat or
 * ResourcesCompat. The two factories differ only in whether a default style attribute and a
 * default style resource are applied.
 */
package max;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ResourcesCompat;

/** Wraps TypedArray, resolving resources through the app's helpers and falling back to the array */
public class StyledAttributes {
  public final Context context;
  public final TypedArray typedArray;
  /**
   * Scratch value for font loading. getFont creates it on first need and reuses it on later calls.
   */
  public TypedValue typedValue;

  public static StyledAttributes obtain(Context context, AttributeSet attrs, int[] attributeInts) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, attributeInts);
    return new StyledAttributes(context, typedArray);
  }

  /**
   * defStyleAttr and defStyleRes supply values for attributes that the AttributeSet leaves unset;
   * obtain applies neither.
   */
  public static StyledAttributes obtainWithDefaults(Context context, AttributeSet attrs, int[] attributeInts, int defStyleAttr, int defStyleRes) {
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, attributeInts, defStyleAttr, defStyleRes);
    return new StyledAttributes(context, typedArray);
  }

  public StyledAttributes(Context context, TypedArray typedArray) {
    this.context = context;
    this.typedArray = typedArray;
  }

  public float getDimension(int i, float f) {
    return this.typedArray.getDimension(i, f);
  }

  public boolean getBoolean(int i, boolean z) {
    return this.typedArray.getBoolean(i, z);
  }

  public int getColor(int i, int i2) {
    return this.typedArray.getColor(i, i2);
  }

  public int getDimensionPixelOffset(int i, int i2) {
    return this.typedArray.getDimensionPixelOffset(i, i2);
  }

  public int getDimensionPixelSize(int i, int i2) {
    return this.typedArray.getDimensionPixelSize(i, i2);
  }

  public int getInt(int i, int i2) {
    return this.typedArray.getInt(i, i2);
  }

  public int getLayoutDimension(int i, int i2) {
    return this.typedArray.getLayoutDimension(i, i2);
  }

  public int getResourceId(int i, int i2) {
    return this.typedArray.getResourceId(i, i2);
  }

  public String getString(int i) {
    return this.typedArray.getString(i);
  }

  public CharSequence getText(int i) {
    return this.typedArray.getText(i);
  }

  public boolean hasValue(int i) {
    return this.typedArray.hasValue(i);
  }

  /**
   * Tries the Context first. It falls back to the TypedArray when the attribute is absent, when it
   * holds an inline value (resource id 0), or when the Context returns null. For example, a color
   * resource reference resolves through the Context, while a literal colour has id 0 and goes to
   * typedArray.getColorStateList.
   */
  public ColorStateList getColorStateList(int i) {
    if (this.typedArray.hasValue(i)) {
      int resourceId = this.typedArray.getResourceId(i, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = this.context.getColorStateList(resourceId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }
    return this.typedArray.getColorStateList(i);
  }

  /**
   * Resource references go through AppCompatResources, which can inflate vector drawables on older
   * platforms. Absent attributes and inline values fall back to the TypedArray.
   */
  public Drawable getDrawable(int i) {
    if (this.typedArray.hasValue(i)) {
      int resourceId = this.typedArray.getResourceId(i, 0);
      if (resourceId != 0) {
        return AppCompatResources.getDrawable(this.context, resourceId);
      }
    }
    return this.typedArray.getDrawable(i);
  }

  /** Returns null unless the attribute refers to a resource. */
  public Drawable getDrawableCompat(int i) {
    // Loads through the shared AppCompatDrawableManager rather than AppCompatResources, and has no
    // TypedArray fallback.
    if (this.typedArray.hasValue(i)) {
      int resourceId = this.typedArray.getResourceId(i, 0);
      if (resourceId != 0) {
        return AppCompatDrawableManager.get().getDrawable(this.context, resourceId);
      }
    }
    return null;
  }

  /**
   * Returns null when the attribute is missing or not a resource reference, and also when the
   * Context is restricted. Otherwise ResourcesCompat loads the font, and fontCallback is passed
   * through to it.
   */
  public Typeface getFont(int index, int style, FontCallback fontCallback) {
    int resourceId = this.typedArray.getResourceId(index, 0);
    if (resourceId == 0) {
      return null;
    }
    // Allocated only once a non-zero resource id is found, then kept for later calls.
    if (this.typedValue == null) {
      this.typedValue = new TypedValue();
    }
    if (this.context.isRestricted()) {
      return null;
    }
    return ResourcesCompat.getFont(this.context, resourceId, this.typedValue, style, fontCallback);
  }
}
