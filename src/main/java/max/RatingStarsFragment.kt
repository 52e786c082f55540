/*
 * Shows one rating question with a star bar. newInstance packs the question, its position, the
 * total count and a change handler into the arguments Bundle. onViewCreated reads them back, fills
 * the texts and attaches the handler to the bar. On Android 7.0 it also sets a private offset
 * field of the bar by reflection, and any failure is only logged.
 */
package max

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsSeekBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class RatingStarsFragment : Fragment() {

    companion object {
        private val LOG = TaggedLogger(RatingStarsFragment::class.java)

        /**
         * Both the question and the handler are stored as Serializable, so they must implement it
         * to survive the arguments Bundle.
         */
        fun newInstance(question: RatingQuestion, pNumber: Int, pTotal : Int, ratingHandler :RatingResponseHandler?): RatingStarsFragment {
            val args = Bundle().apply {
                putSerializable("QUESTION", question)
                putInt("QUESTION_NUMBER", pNumber)
                putInt("TOTAL_NUMBER", pTotal)
                putSerializable("RATING_HANDLER", ratingHandler)
            }

            return RatingStarsFragment().apply {
                arguments = args
            }
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rating_stars_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val question = requireArguments().getSerializable("QUESTION") as RatingQuestion

        val number = requireArguments().getInt("QUESTION_NUMBER")
        val total = requireArguments().getInt("TOTAL_NUMBER")
        // The cast only succeeds if a non-null handler was given to newInstance; a stored null
        // makes it throw here.
        val ratingHandler  = requireArguments().getSerializable("RATING_HANDLER") as RatingResponseHandler

        // set the question and total
        requireView().findViewById<TextView>(R.id.ratingStarsNumberText).text =
                StringBuilder().append(
                        requireView().findViewById<TextView>(R.id.ratingStarsNumberText).text)
                        .append(number).toString()

        // The number is appended to the text already in the layout, so a layout text "X" and total
        // 5 give "X5". Each new view starts from the layout text, so the value is appended only
        // once per view.
        requireView().findViewById<TextView>(R.id.ratingStarsNumberTotalText).text = StringBuilder().append(
                requireView().findViewById<TextView>(R.id.ratingStarsNumberTotalText).text)
                .append(total).toString()
        requireView().findViewById<TextView>(R.id.ratingStarsQuestionText).text = question.text

        requireView().findViewById<RatingBar>(R.id.ratingStarsBar).onRatingBarChangeListener = ratingHandler

        // The tag lets the listener find the question through the RatingBar it is passed.
        requireView().findViewById<RatingBar>(R.id.ratingStarsBar).tag = question
        // Exact match, so only API level 24 takes this path.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                // getDeclaredField only searches the named class, so AbsSeekBar, which declares
                // the field, must be used rather than RatingBar.
                val TouchProgressOffsetField = AbsSeekBar::class.java.getDeclaredField("mTouchProgressOffset")
                TouchProgressOffsetField.isAccessible = true
                TouchProgressOffsetField.set(requireView().findViewById<RatingBar>(R.id.ratingStarsBar), 0.49F)
                val v = TouchProgressOffsetField
                        .get(requireView().findViewById<RatingBar>(R.id.ratingStarsBar))
                // The value is read back so the log shows what the field holds after the set.
                LOG.debug("TouchProgressOffset = $v")
            } catch (e: NoSuchFieldException) {
                // Both reflection failures are caught and logged, so the fragment still shows the
                // bar without the change.
                LOG.errorWithStack("Failed to fix Android 7.0 stars bug", e)
            } catch (e: IllegalAccessException) {
                LOG.errorWithStack("Failed to fix Android 7.0 stars bug", e)
            }

        }
    }
}
