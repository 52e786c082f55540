/*
 * An ImageButton that keeps, in l, the visibility last requested from outside, apart from its
 * actual visibility. Public setVisibility always records the value, while b records it only when
 * fromUser is true.
 */
package max;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class BaseImageButton extends ImageButton {

    // Visibility last set by the user, as opposed to internal changes
    public int l = getVisibility();

    public BaseImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BaseImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing fromUser false changes what is shown while getUserSetVisibility keeps returning the
     * earlier requested value.
     */
    public final void b(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            this.l = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return this.l;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.l = visibility;
    }
}
