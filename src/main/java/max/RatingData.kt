package max

import android.widget.RatingBar

/**
 * The answers given on the rating page. Each RatingStarsFragment tags its bar with its
 * [RatingQuestion], so a change is stored under that question. Registers itself as the
 * manager's ratingData.
 */
class RatingData(featureFragments: FeatureFragmentsManager) : RatingResponseHandler {

    var availableFeatures: List<Tab> = emptyList()
    var overallRating: Float? = null
    var chatRating: Float? = null
    var callRating: Float? = null
    var meetingRating: Float? = null
    var contactsRating: Float? = null
    var feedbackComments: String? = null

    init {
        featureFragments.ratingData = this
    }

    override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        when (ratingBar.tag as? RatingQuestion) {
            RatingQuestion.OVERALL -> overallRating = rating
            RatingQuestion.CHAT -> chatRating = rating
            RatingQuestion.CALL -> callRating = rating
            RatingQuestion.MEETINGS -> meetingRating = rating
            RatingQuestion.CONTACTS -> contactsRating = rating
            null -> LOG.warn("Rating from an untagged bar")
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        @JvmField
        val LOG = TaggedLogger(RatingData::class.java)
    }
}
