/*
 * ToggleButton built with the platform toggle-button style that first checks the app theme, then
 * lets TextHelper apply text attributes from the same attribute set and style.
 */
package max;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class ThemedToggleButton extends ToggleButton {

    public final TextHelper textHelper;

    public ThemedToggleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, android.R.attr.buttonStyleToggle);
        ThemeColorUtils.checkAppCompatTheme(this, getContext());
        this.textHelper = new TextHelper(this);
        this.textHelper.loadFromAttributes(attributeSet, android.R.attr.buttonStyleToggle);
    }
}
