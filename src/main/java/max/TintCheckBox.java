/*
 * Check box that hands tint handling to three helpers built in the constructor: one for the button
 * drawable, one for the background and one for compound-drawable tints on the text. Each helper
 * reads its attributes once the superclass constructor has run. Setters and drawable-state changes
 * then forward to the matching helper, so tints are reapplied whenever drawables or states change.
 */
package max;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import us.zoom.androidlib.R;

/**
 * A {@link CheckBox} that supports tinting of its background and of its button.
 */
public class TintCheckBox extends CheckBox {

  private final CompoundButtonHelper mCompoundButtonHelper;
  private final BackgroundTintHelper mBackgroundTintHelper;
  private final TextHelper mTextHelper;

  public TintCheckBox(Context context) {
    this(context, null);
  }

  public TintCheckBox(Context context, AttributeSet attrs) {

    // Uses the theme's checkbox style attribute as the default style.
    this(context, attrs, R.attr.checkboxStyle);
  }

  public TintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    ContextChecks.check(context);

    ThemeColorUtils.checkAppCompatTheme(this, getContext());

    // The helpers are assigned only after super() returns, yet the superclass constructor already
    // calls overridden setters such as setButtonDrawable and setBackgroundDrawable; the null
    // checks in those methods cover that window.
    mCompoundButtonHelper = new CompoundButtonHelper(this);
    mCompoundButtonHelper.loadFromAttributes(attrs, defStyleAttr);

    mBackgroundTintHelper = new BackgroundTintHelper(this);
    mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);

    mTextHelper = new TextHelper(this);
    mTextHelper.loadFromAttributes(attrs, defStyleAttr);
  }

  @Override
  public void setButtonDrawable(int resid) {
    // Resolves the resource through DrawableLoader and reuses the Drawable overload, so its tint
    // handling runs too.
    setButtonDrawable(DrawableLoader.getDrawable(getContext(), resid));
  }

  @Override
  public int getCompoundPaddingLeft() {
    final int padding = super.getCompoundPaddingLeft();
    return padding;
  }

  @Override
  public void setButtonDrawable(Drawable buttonDrawable) {
    super.setButtonDrawable(buttonDrawable);

    if (mCompoundButtonHelper != null) {
      // The tint is applied on every other call; the flag is toggled each time
      if (mCompoundButtonHelper.skipNextApply) {
        mCompoundButtonHelper.skipNextApply = false;
      } else {
        // Starting with skipNextApply false, calls one, three and five apply the tint, while calls
        // two and four only clear the flag.
        mCompoundButtonHelper.skipNextApply = true;
        mCompoundButtonHelper.applyButtonTint();
      }
    }
  }

  public void setSupportBackgroundTintList(ColorStateList tintList) {
    if (mBackgroundTintHelper != null) {
      mBackgroundTintHelper.setSupportBackgroundTintList(tintList);
    }
  }

  public ColorStateList getSupportBackgroundTintList() {
    return (mBackgroundTintHelper != null) ? mBackgroundTintHelper.getSupportBackgroundTintList() : null;
  }

  public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
    if (mBackgroundTintHelper != null) {
      mBackgroundTintHelper.setSupportBackgroundTintMode(tintMode);
    }
  }

  public PorterDuff.Mode getSupportBackgroundTintMode() {
    return (mBackgroundTintHelper != null) ? mBackgroundTintHelper.getSupportBackgroundTintMode() : null;
  }

  public void setSupportButtonTintList(ColorStateList tint) {
    if (mCompoundButtonHelper != null) {
      // The list and the hasButtonTint flag are set together before applyButtonTint runs, the same
      // pattern setSupportButtonTintMode follows for the mode.
      mCompoundButtonHelper.buttonTintList = tint;
      mCompoundButtonHelper.hasButtonTint = true;
      mCompoundButtonHelper.applyButtonTint();
    }
  }

  /**
   * Tint getters return null when the helper is absent, as during superclass construction.
   */
  public ColorStateList getSupportButtonTintList() {
    return (mCompoundButtonHelper != null) ? mCompoundButtonHelper.buttonTintList : null;
  }

  public void setSupportButtonTintMode(PorterDuff.Mode tintMode) {
    if (mCompoundButtonHelper != null) {
      mCompoundButtonHelper.buttonTintMode = tintMode;
      mCompoundButtonHelper.hasButtonTintMode = true;
      mCompoundButtonHelper.applyButtonTint();
    }
  }

  public PorterDuff.Mode getSupportButtonTintMode() {
    return (mCompoundButtonHelper != null) ? mCompoundButtonHelper.buttonTintMode : null;
  }

  @Override
  public void setBackgroundDrawable(Drawable background) {
    // The background helper is told only after the superclass has installed the drawable, so it
    // sees the new background.
    super.setBackgroundDrawable(background);
    if (mBackgroundTintHelper != null) {
      mBackgroundTintHelper.onSetBackgroundDrawable();
    }
  }

  @Override
  public void setBackgroundResource(int resId) {
    super.setBackgroundResource(resId);
    if (mBackgroundTintHelper != null) {
      mBackgroundTintHelper.onSetBackgroundResource(resId);
    }
  }

  @Override
  public void drawableStateChanged() {
    // Once the superclass has updated drawable states, the background and compound-drawable tints
    // are reapplied for the new state.
    super.drawableStateChanged();

    if (mBackgroundTintHelper != null) {
      mBackgroundTintHelper.applySupportBackgroundTint();
    }
    if (mTextHelper != null) {
      mTextHelper.applyCompoundDrawablesTints();
    }
  }
}
