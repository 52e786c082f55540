/*
 * Shows one comment question in a rating flow. It inflates the comment layout, appends the
 * question number and total from the fragment arguments to the labels' own text, and sets up the
 * comment box's keyboard action and listeners.
 */
package max

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.rating.frontend.RatingCommentEditText

internal class RatingCommentFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Passing false leaves attaching the view to the container to the FragmentManager.
        return inflater.inflate(R.layout.rating_comment_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws IllegalStateException if no arguments were set, and getInt
        // yields 0 for a missing key.
        val questionNumber = requireArguments().getInt("QUESTION_NUMBER")
        val totalNumber = requireArguments().getInt("TOTAL_NUMBER")
        val numberText = requireView().findViewById<TextView>(R.id.ratingCommentNumberText)
        // The label's layout text is kept as a prefix: text "Q" with questionNumber 2 becomes
        // "Q2".
        numberText.text = StringBuilder()
                .append(requireView().findViewById<TextView>(R.id.ratingCommentNumberText).text)
                .append(questionNumber)
                .toString()
        val totalText = requireView().findViewById<TextView>(R.id.ratingCommentNumberTotalText)
        totalText.text = StringBuilder()
                .append(requireView().findViewById<TextView>(R.id.ratingCommentNumberTotalText).text)
                .append(totalNumber)
                .toString()
        // The Done key routes to the editor action listener set below, and TYPE_CLASS_TEXT without
        // the multi-line flag gives a single-line keyboard.
        requireView().findViewById<RatingCommentEditText>(R.id.ratingCommentTextBox).imeOptions = EditorInfo.IME_ACTION_DONE
        requireView().findViewById<RatingCommentEditText>(R.id.ratingCommentTextBox).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<RatingCommentEditText>(R.id.ratingCommentTextBox).onFocusChangeListener = CommentFocusChangeListener.instance
        requireView().findViewById<RatingCommentEditText>(R.id.ratingCommentTextBox).setOnEditorActionListener(CommentEditorActionListener(this))
        requireView().findViewById<RatingCommentEditText>(R.id.ratingCommentTextBox).setOnEditTextImeBackListener(EditTextFocusClearer.INSTANCE)
    }
}
