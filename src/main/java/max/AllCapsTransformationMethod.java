/*
 * Shows text in upper case, using the locale read from the context's configuration once at
 * construction. Focus changes are ignored.
 */
package max;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformationMethod implements TransformationMethod {
    public Locale locale;

    public AllCapsTransformationMethod(Context context) {
        super();
        this.locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequenceIn, View view) {
        // A null source gives null. Otherwise the text is flattened with toString, so any spans on
        // it are dropped before it is upper-cased.
        return charSequenceIn == null ? null : charSequenceIn.toString().toUpperCase(this.locale);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
