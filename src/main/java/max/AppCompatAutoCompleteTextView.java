/*
 * Extends the platform autocomplete text field so that background tint, compound drawable tint,
 * drop-down background and text appearance follow the AppCompat styling path. The constructor
 * wraps the context, reads the popup background from the style, and then creates the background
 * and text helpers. After that, setters and state changes forward to those helpers. The null
 * checks on the helper fields matter because a superclass constructor can call overridden setters
 * before these fields are assigned. When an input connection is created, a hint is borrowed from
 * the nearest ancestor that exposes one.
 */
package max;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintContextWrapper;
import androidx.appcompat.widget.WithHint;
import androidx.core.widget.TextViewCompat;

import us.zoom.androidlib.R;

public class AppCompatAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Attribute array whose single entry is read at index 0 in the constructor, so that index must
     * match the position here.
     */
    public static final int[] TINT_ATTRS = {android.R.attr.popupBackground};
    public final BackgroundTintHelper backgroundTintHelper;
    public final TextHelper textHelper;

    public AppCompatAutoCompleteTextView(Context context, AttributeSet attr) {
        // Uses the library's autocomplete style attribute as the default style, so themed values
        // apply when the layout gives none.
        this(context, attr, R.attr.autoCompleteTextViewStyle);
    }

    public AppCompatAutoCompleteTextView(Context context, AttributeSet attr, int defStyleAttr) {
        // The context is wrapped before the superclass sees it, so getContext() afterwards returns
        // the wrapped context used by every later lookup.
        super(TintContextWrapper.wrap(context), attr, defStyleAttr);
        ThemeColorUtils.checkAppCompatTheme(this, getContext());
        // Reads popupBackground with the caller's defStyleAttr and no default style resource (0).
        StyledAttributes styledAttrs = StyledAttributes.obtainWithDefaults(getContext(), attr, TINT_ATTRS, defStyleAttr, 0);
        if (styledAttrs.hasValue(0)) {
            setDropDownBackgroundDrawable(styledAttrs.getDrawable(0));
        }
        // The typed array is recycled only after the drawable has been taken from it, and before
        // the helpers read their own attributes.
        styledAttrs.typedArray.recycle();
        // The helper is created only here, and the field stays null until then, which is why the
        // overrides below test it.
        this.backgroundTintHelper = new BackgroundTintHelper(this);
        this.backgroundTintHelper.loadFromAttributes(attr, defStyleAttr);
        this.textHelper = new TextHelper(this);
        this.textHelper.loadFromAttributes(attr, defStyleAttr);
        // Applies the compound drawable tints just loaded; drawableStateChanged repeats this on
        // every later state change.
        this.textHelper.applyCompoundDrawablesTints();
    }

    @Override
    public void setDropDownBackgroundResource(int resId) {
        // Resolves the resource through AppCompatResources, then reuses the drawable setter.
        setDropDownBackgroundDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (this.textHelper != null) {
            // Runs after the platform has applied the appearance, so the helper reads the new
            // style on top of it; it is skipped during superclass construction while the helper is
            // null.
            this.textHelper.onSetTextAppearance(context, resId);
        }
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // The caller's callback is wrapped by TextViewCompat before the platform stores it.
        super.setCustomSelectionActionModeCallback(TextViewCompat.wrapCustomSelectionActionModeCallback(this, actionModeCallback));
    }

    /**
     * Calls made before construction finishes are dropped, and the matching getters return null in
     * that window.
     */
    public void setSupportBackgroundTintList(ColorStateList tint) {
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.setSupportBackgroundTintList(tint);
        }
    }

    public ColorStateList getSupportBackgroundTintList() {
        if (this.backgroundTintHelper != null) {
            return this.backgroundTintHelper.getSupportBackgroundTintList();
        }
        return null;
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.setSupportBackgroundTintMode(tintMode);
        }
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        if (this.backgroundTintHelper != null) {
            return this.backgroundTintHelper.getSupportBackgroundTintMode();
        }
        return null;
    }

    @Override
    public void setBackgroundResource(int resId) {
        // The superclass runs first so the view already holds the new background when the helper
        // is told about it.
        super.setBackgroundResource(resId);
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.onSetBackgroundDrawable();
        }
    }

    @Override
    public void drawableStateChanged() {
        // Reapplies both tints after the superclass has updated drawable state, so pressed or
        // focused states get matching colours.
        super.drawableStateChanged();
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.applySupportBackgroundTint();
        }
        if (this.textHelper != null) {
            this.textHelper.applyCompoundDrawablesTints();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass connection is returned unchanged; with no hint of its own, outAttrs takes
        // the hint of the nearest parent that holds one.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection != null && outAttrs.hintText == null) {
            // Walks up only while the parent is a View and stops at the first WithHint ancestor; a
            // null or non-View parent ends the walk with no hint set.
            for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    outAttrs.hintText = ((WithHint) parent).getHint();
                    break;
                }
            }
        }
        return connection;
    }
}
