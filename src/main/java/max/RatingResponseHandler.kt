package max

import android.widget.RatingBar
import java.io.Serializable

/** Receives the stars given on a RatingStarsFragment; passed to it in the arguments Bundle. */
interface RatingResponseHandler : RatingBar.OnRatingBarChangeListener, Serializable
