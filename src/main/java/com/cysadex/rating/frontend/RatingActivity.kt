package com.cysadex.rating.frontend

import org.koin.core.parameter.parametersOf

import org.koin.core.context.GlobalContext

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import max.AnalyticsTracker
import max.DialogClickListener
import max.FeatureFragmentsManager
import max.FeedbackTracker
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import max.PaddingFragment
import max.ParamsMap
import max.RatingCommentFragment
import max.RatingData
import max.RatingNotifier
import max.RatingQuestion
import max.RatingStarsFragment
import max.ServiceBinderInterface
import max.Tab
import java.util.HashMap

/**
 * [RatingActivity] gives the user the chance to rate the app and leave a comment.
 * Each rating question is held in a fragment, tracked by a [FeatureFragmentsManager]
 * so that the fragments can be restored when the activity is recreated.
 */
class RatingActivity : AppCompatActivity(), KoinComponent {

    private var viewCache: HashMap<Int, View>? = null

    /** This manages the enabled fragments */
    private val featureFragments = FeatureFragmentsManager(this)

    /**
     * Built around featureFragments, and onCreate reads the same data back through
     * featureFragments.ratingData.
     */
    private val ratingData = RatingData(featureFragments)

    override fun getKoin(): Koin = GlobalContext.get()

    /**
     * Set up the title, the Close button and the Submit button, then set up the
     * rating questions that the user needs to answer.
     * The buttons work differently:
     *      - if the user clicks the Close button, the activity is closed - without
     *        sending any data.
     *      - if the user clicks the Submit button, the answers are saved into the
     *        [RatingData] object and logged to analytics. If the overall rating is
     *        greater than 3, a dialog asks the user for feedback on the Play Store;
     *        otherwise the activity is closed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rating)

        val title = findCachedView(R.id.rating_activity_title_text) as TextView
        title.text = getString(R.string.rating_activity_title, getString(R.string.BRAND_NAME))

        val body3 = findCachedView(R.id.rating_activity_body_3) as TextView
        body3.text = getString(R.string.rating_activity_body_3, getString(R.string.BRAND_NAME))

        val close = findCachedView(R.id.close_button) as ImageView
        close.setOnClickListener { finish() }

        val submit = findCachedView(R.id.rating_submit_button) as Button
        submit.setOnClickListener {

            // Save what the user typed into the textbox into the rating data object
            val commentFragment = findCachedView(R.id.ratingCommentTextBox) as RatingCommentEditText
            // Read when Submit is clicked, so it holds whatever is in the box at that moment.
            ratingData.feedbackComments = commentFragment.text.toString()

            // If a question for an available feature wasn't answered, set its
            // value in the rating data object to '0'
            if (ratingData.availableFeatures.contains(Tab.CHAT) && ratingData.chatRating == null) {
                ratingData.chatRating = 0f
            }
            if (ratingData.availableFeatures.contains(Tab.PHONE) && ratingData.callRating == null) {
                ratingData.callRating = 0f
            }
            if (ratingData.availableFeatures.contains(Tab.MEETINGS) && ratingData.meetingRating == null) {
                ratingData.meetingRating = 0f
            }
            if (ratingData.availableFeatures.contains(Tab.CONTACTS) && ratingData.contactsRating == null) {
                ratingData.contactsRating = 0f
            }

            // Log the data the user provided to analytics
            val params = ParamsMap(6).apply {
                withParam("Overall Rating", ratingData.overallRating)
                withParam("Chat Rating", ratingData.chatRating)
                withParam("Call Rating", ratingData.callRating)
                withParam("Meeting Rating", ratingData.meetingRating)
                withParam("Contacts Rating", ratingData.contactsRating)
                withParam("Feedback Comments", ratingData.feedbackComments)
            }
            GlobalContext.get().get<AnalyticsTracker>()
                .dispatch("User Feedback", params, null, true)

            // Bind to the AppService to mark that feedback has been sent.
            val appIntent = Intent(this, AppService::class.java)
            // Bound again on every Submit; feedbackConnection unbinds itself once it has written
            // the flag.
            applicationContext.bindService(appIntent, feedbackConnection, Context.BIND_AUTO_CREATE)

            // If the overall rating is greater than 3, then ask the user about the play store.
            RatingData.LOG.info("Should we kick the user to the play store?")
            // A null overall rating counts as not greater than 3, so the activity just closes.
            if (ratingData.overallRating?.let { it > 3 } == true) {
                AlertDialog.Builder(this).apply {
                    this.setTitle(R.string.play_store_feedback_request_title)
                    this.setMessage(R.string.play_store_feedback_request)
                    this.setPositiveButton(
                        R.string.global_OK,
                        DialogClickListener(0, this@RatingActivity))
                    this.setNegativeButton(
                        R.string.global_Cancel,
                        DialogClickListener(1, this@RatingActivity))
                    // Not cancelable, so the dialog can only be left through one of its two
                    // buttons.
                    this.setCancelable(false)
                    this.show()
                }
            } else { finish() }
        }

        // Remove the fragments saved with the previous instance
        savedInstanceState?.let { bundle ->
            bundle.getBundle("fragments bundle")?.let {
                val transaction = featureFragments.fragmentManager.beginTransaction()
                // The overall fragment is only created when there is more than one feature.
                if (FeatureFragmentsManager.features.size > 1) {
                    val restoredOverallFragment = featureFragments.fragmentManager.getFragment(
                        it, "overall fragment"
                    )!!
                    transaction.remove(restoredOverallFragment)
                }
                if (FeatureFragmentsManager.features.contains(Tab.CHAT)) {
                    val restoredChatFragment = featureFragments.fragmentManager.getFragment(
                        it, "chat fragment"
                    )!!
                    transaction.remove(restoredChatFragment)
                }
                if (FeatureFragmentsManager.features.contains(Tab.PHONE)) {
                    val restoredCallFragment = featureFragments.fragmentManager.getFragment(
                        it, "call fragment"
                    )!!
                    transaction.remove(restoredCallFragment)
                }
                if (FeatureFragmentsManager.features.contains(Tab.MEETINGS)) {
                    val restoredMeetingFragment = featureFragments.fragmentManager.getFragment(
                        it, "meeting fragment"
                    )!!
                    transaction.remove(restoredMeetingFragment)
                }
                if (FeatureFragmentsManager.features.contains(Tab.CONTACTS)) {
                    val restoredContactFragment = featureFragments.fragmentManager.getFragment(
                        it, "contacts fragment"
                    )!!
                    transaction.remove(restoredContactFragment)
                }
                val restoredCommentFragment = featureFragments.fragmentManager.getFragment(
                    it, "comment fragment"
                )!!
                // The comment and padding fragments are always stored, so they are removed
                // unconditionally.
                transaction.remove(restoredCommentFragment)
                val restoredPaddingFragment = featureFragments.fragmentManager.getFragment(
                    it, "padding fragment"
                )!!
                transaction.remove(restoredPaddingFragment)
                transaction.commit()
            }
        }

        // Set up the fragment manager
        val features = FeatureFragmentsManager.features
        // The features are copied into the rating data here, and Submit later uses them to decide
        // which ratings to default to 0f.
        featureFragments.ratingData!!.availableFeatures = features
        val fragmentManager = featureFragments.fragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Create a new bundle to store fragments in
        featureFragments.fragmentsBundle = Bundle()

        // Determine how many questions we need to display to the user
        val totalNumQuestions = features.size +
                                if (features.size > 1) { 2 } else { 1 }
        // Questions are numbered in the order they are added: overall, chat, call, meetings,
        // contacts.
        var questionCount = 0

        var newOverallStarFragment: RatingStarsFragment? = null
        var newChatStarFragment: RatingStarsFragment? = null
        var newCallStarFragment: RatingStarsFragment? = null
        var newMeetingStarFragment: RatingStarsFragment? = null
        var newContactStarFragment: RatingStarsFragment? = null

        if (features.size > 1) {
            // Create overall question if we have more than one feature.
            questionCount++
            newOverallStarFragment =
                RatingStarsFragment.newInstance(
                    RatingQuestion.OVERALL, questionCount, totalNumQuestions, featureFragments.ratingData)
            transaction.add(R.id.rating_fragment_container, newOverallStarFragment)
        }
        if (features.contains(Tab.CHAT)) {
            questionCount++
            newChatStarFragment =
                RatingStarsFragment.newInstance(
                    RatingQuestion.CHAT, questionCount, totalNumQuestions, featureFragments.ratingData)
            transaction.add(R.id.rating_fragment_container, newChatStarFragment)
        }
        if (features.contains(Tab.PHONE)) {
            questionCount++
            newCallStarFragment =
                RatingStarsFragment.newInstance(
                    RatingQuestion.CALL, questionCount, totalNumQuestions, featureFragments.ratingData)
            transaction.add(R.id.rating_fragment_container, newCallStarFragment)
        }
        if (features.contains(Tab.MEETINGS)) {
            questionCount++
            newMeetingStarFragment =
                RatingStarsFragment.newInstance(
                    RatingQuestion.MEETINGS, questionCount, totalNumQuestions, featureFragments.ratingData)
            transaction.add(R.id.rating_fragment_container, newMeetingStarFragment)
        }
        if (features.contains(Tab.CONTACTS)) {
            questionCount++
            newContactStarFragment =
                RatingStarsFragment.newInstance(
                    RatingQuestion.CONTACTS, questionCount, totalNumQuestions, featureFragments.ratingData)
            transaction.add(R.id.rating_fragment_container, newContactStarFragment)
        }

        // Create bundle with numbers to display to user in the comments question,
        // to make it clearer that this is the last question
        val bundle = Bundle()
        // The comment question is numbered questionCount + 1, which always equals
        // totalNumQuestions. With 3 features that is question 5 of 5.
        bundle.putInt("QUESTION_NUMBER", questionCount + 1)
        bundle.putInt("TOTAL_NUMBER", totalNumQuestions)
        val newCommentFragment = RatingCommentFragment()
        newCommentFragment.arguments = bundle
        transaction.add(R.id.rating_fragment_container, newCommentFragment)
        // Added last and not counted as a question.
        val newPaddingFragment = PaddingFragment()
        transaction.add(R.id.rating_fragment_container, newPaddingFragment)

        // Commit without adding to the backstack
        transaction.commit()
        // Runs the commit now so the new fragments are in the manager before putFragment records
        // them below.
        fragmentManager.executePendingTransactions()

        // Store the fragments in the bundle so that they can be restored
        newOverallStarFragment?.let {
            // Each key here must match the key read back when the activity is recreated.
            fragmentManager.putFragment(featureFragments.fragmentsBundle!!, "overall fragment", newOverallStarFragment)
        }
        newChatStarFragment?.let {
            fragmentManager.putFragment(featureFragments.fragmentsBundle!!, "chat fragment", newChatStarFragment)
        }
        newCallStarFragment?.let {
            fragmentManager.putFragment(featureFragments.fragmentsBundle!!, "call fragment", newCallStarFragment)
        }
        newMeetingStarFragment?.let {
            fragmentManager.putFragment(featureFragments.fragmentsBundle!!, "meeting fragment", newMeetingStarFragment)
        }
        newContactStarFragment?.let {
            fragmentManager.putFragment(featureFragments.fragmentsBundle!!, "contacts fragment", newContactStarFragment)
        }
        fragmentManager.putFragment(featureFragments.fragmentsBundle!!, "comment fragment", newCommentFragment)
        fragmentManager.putFragment(featureFragments.fragmentsBundle!!, "padding fragment", newPaddingFragment)

        GlobalContext.get().get<FeedbackTracker>(null) { parametersOf(this) }
            .cancel(401)

        // Bind to the AppService to dismiss the pending rating request when connected
        val appIntent = Intent(this, AppService::class.java)
        bindService(appIntent, appServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Save the bundle of fragments, so that [onCreate] can use that
     * information to link up with the active fragments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Stores null if onCreate has not yet created the bundle; the restore step treats a null
        // bundle as nothing to remove.
        outState.putBundle("fragments bundle", featureFragments.fragmentsBundle)
        super.onSaveInstanceState(outState)
    }

    fun findCachedView(id: Int) : View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Once bound to the AppService, mark that feedback has been sent, then unbind.
     */
    private val feedbackConnection = object : ServiceConnection {
        // Writes the flag once and unbinds straight away, so each Submit's binding is released
        // after a single use.
        override fun onServiceConnected(className: ComponentName, rawBinder: IBinder) {
            // Mark that feedback has been sent in the preferences
            val ratingNotifier = (rawBinder as ServiceBinderInterface).getRatingNotifier()
            RatingNotifier.LOG.info("Mark that feedback has been sent")
            ratingNotifier.ratingRepository.putBoolean("wasFeedbackSent", true)

            applicationContext.unbindService(this)
        }

        override fun onServiceDisconnected(className: ComponentName) { }
    }

    /**
     * Once bound to the AppService, dismiss the pending rating request, then unbind.
     */
    private val appServiceConnection = object : ServiceConnection {
        // Dismisses the pending request once per onCreate, then unbinds straight away.
        override fun onServiceConnected(className: ComponentName, rawBinder: IBinder) {
            val ratingNotifier = (rawBinder as ServiceBinderInterface).getRatingNotifier()
            ratingNotifier.onNotificationInteracted()

            unbindService(this)
        }

        override fun onServiceDisconnected(className: ComponentName) { }
    }
}
