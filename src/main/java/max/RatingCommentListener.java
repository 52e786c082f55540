package max;

import com.cysadex.rating.frontend.RatingCommentEditText;

/** Interface to receive the rating comment edit text view */
public interface RatingCommentListener {
  /**
   * Called with the comment edit text view once it is available.
   */
  void onCommentEditTextReady(RatingCommentEditText view);
}
