/*
 * Returns the classifier field when it is set. Otherwise it asks the text view's context for a
 * TextClassificationManager and returns that manager's classifier, or TextClassifier.NO_OP when
 * there is no manager.
 */
package max;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

public final class TextClassifierHolder {
    public TextClassifier classifier;
    public TextView textView;

    public TextClassifierHolder(TextView textView) {
        this.textView = textView;
    }

    public TextClassifier getTextClassifier() {
        TextClassifier tc;
        TextClassifier tc2 = this.classifier;
        if (tc2 == null) {
            TextClassificationManager tcm = this.textView.getContext().getSystemService(TextClassificationManager.class);
            if (tcm != null) {
                tc = tcm.getTextClassifier();
            } else {
                tc = TextClassifier.NO_OP;
            }
            // The looked-up classifier is not stored in the field, so every call without a set
            // classifier repeats the lookup.
            return tc;
        }
        return tc2;
    }
}
