/*
 * Clears focus from the rating comment field as soon as it reports ready; it holds no state, so
 * the one INSTANCE can serve any number of callers.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import com.cysadex.rating.frontend.RatingCommentEditText;

public final class EditTextFocusClearer implements RatingCommentListener {
    public static final EditTextFocusClearer INSTANCE = new EditTextFocusClearer();

    @Override
    public final void onCommentEditTextReady(RatingCommentEditText ratingCommentEditText) {
        Intrinsics.checkNotNullParameter(ratingCommentEditText, "editText");
        ratingCommentEditText.clearFocus();
    }

    public EditTextFocusClearer() {
    }
}
