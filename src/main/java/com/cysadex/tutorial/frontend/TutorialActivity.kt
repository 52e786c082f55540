/*
 * Shows an ordered set of tutorial pages in a ViewPager and closes itself when the user skips,
 * presses back, or keeps swiping past the last page. The page list is either restored from saved
 * page names in onCreate or, on a fresh start, built in onServiceConnected from the brand's
 * ordering string, and setUpPager runs only once a list exists. onPageSelected swaps the close
 * button's label and marks all pages viewed. quitTutorials is the shared exit that sends analytics
 * and, during app initialization, stores the displayed flag and starts FolderMover.
 */
package com.cysadex.tutorial.frontend

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.cysadex.common.frontend.CirclePageIndicator
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AccountTypes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import max.AnalyticsTracker
import max.AppServiceBindingActivity
import max.BrandingUtils
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import max.FolderMover
import max.FragmentFactory
import max.PageChangeAdapter
import max.PageSelectionListener
import max.TaggedLogger
import max.TutorialPage

class TutorialActivity : AppServiceBindingActivity(), PageSelectionListener {

    /**
     * Back behaves like the close button, so it also stores the flag and sends analytics through
     * quitTutorials rather than just finishing.
     */
    override fun onBackPressed() {
        this.quitTutorials()
    }

    /**
     * Each position maps to the factory at the same index in the shared list, and getItem builds a
     * new fragment from it with the adapter's context.
     */
    class TutorialPagerAdapter constructor(private val context: Context, fragmentManager: FragmentManager, private val tutorials: ArrayList<FragmentFactory>) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            val count = this.tutorials.size
            return count
        }

        override fun getItem(position: Int): Fragment {
            return this.tutorials[position].createFragment(this.context)
        }
    }

    /**
     * Null until restored from saved state or built after the service connects; setUpPager and the
     * scroll listener assume it is non-null.
     */
    private var tutorialList: ArrayList<FragmentFactory>? = null
    /**
     * Read from the launch extras; when true, quitting also stores the tutorials-displayed setting
     * and starts FolderMover.
     */
    private var appInitialization: Boolean = false
    /**
     * Tracks whether the last page is selected, so the label is switched back only when leaving
     * that page.
     */
    private var onLastPage: Boolean = false
    /**
     * Counts consecutive scroll callbacks resting on the last page; any other scroll state resets
     * it to 0.
     */
    private var overscrollCount: Int = 0
    /**
     * Guards the overscroll path so it calls quitTutorials at most once.
     */
    private var finishRequested: Boolean = false
    /**
     * Set once the last page has been selected and sent with the closing analytics event.
     */
    private var allViewed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.tutorial_activity)
        if (savedInstanceState != null) {
            // Names saved by onSaveInstanceState are matched back to TutorialPage values in the
            // same order; a name with no matching value is skipped.
            val savedNames: Array<out String>? = savedInstanceState.getStringArray("tutorial list")
            if (savedNames != null) {
                this.tutorialList = ArrayList(savedNames.size)
                for (savedName in savedNames) {
                    val pages = TutorialPage.values()
                    val pageCount = pages.size
                    var index = 0
                    while (index < pageCount) {
                        val page = pages[index]
                        if (page.name == savedName) {
                            this.tutorialList!!.add(page)
                            break
                        }
                        ++index
                    }
                }
            }
        }
        // The launching intent must carry extras; a missing bundle throws here.
        val extras: Bundle = intent.extras!!
        this.appInitialization = extras.getBoolean("IsAppInitialization")
        // The indicator is wired to the pager only when the layout contains the pager.
        if (this.findViewById<ViewPager>(R.id.tutorialPager) != null) {
            val indicator: CirclePageIndicator = this.findViewById<CirclePageIndicator>(R.id.tutorialCircleIndicator) as CirclePageIndicator
            val pager: ViewPager = this.findViewById<ViewPager>(R.id.tutorialPager) as ViewPager
            indicator.pageSelectionListener = this
            indicator.viewPager = pager
            pager.setOnPageChangeListener(indicator)
            indicator.invalidate()
        }
        // A restored list can build the pager now; otherwise onServiceConnected builds it.
        if (this.tutorialList != null) {
            this.setUpPager()
        }
        val closeButton: TextView = this.findViewById<TextView>(R.id.tutorialCloseButton) as TextView
        closeButton.setOnClickListener { this.quitTutorials() }
        GlobalContext.get().get<AnalyticsTracker>().sendEventWithParam("Tutorials opened", "Reshowing", this.appInitialization)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores each page's enum name in list order so onCreate can rebuild the same list after
        // recreation.
        val tutorials: ArrayList<FragmentFactory>? = this.tutorialList
        if (tutorials != null) {
            val size = tutorials.size
            val names = arrayOfNulls<String>(size)
            var index = 0
            while (index < size) {
                val tutorial: FragmentFactory = this.tutorialList!![index]
                if (tutorial is TutorialPage) {
                    names[index] = tutorial.name
                }
                ++index
            }
            outState.putStringArray("tutorial list", names)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // Runs only when nothing was restored, so a recreated activity keeps its saved list
        // instead of rebuilding it from the brand ordering.
        if (this.tutorialList == null) {
            this.tutorialList = buildTutorialList()
            this.setUpPager()
        }
    }

    /**
     * Shared by back, the close button and the overscroll listener; every path ends in finish.
     */
    fun quitTutorials() {
        LOG.logUser("Quitting tutorials")
        if (this.appInitialization) {
            AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.TutorialsDisplayed", true)
            FolderMover.launch(this, FolderMover.defaultTarget(), null, 0)
        }
        GlobalContext.get().get<AnalyticsTracker>().sendEventWithParam("Tutorials closed", "All viewed", this.allViewed)
        this.finish()
    }

    fun setUpPager() {
        // An empty list or a layout without the pager finishes the activity at once, for example
        // when the brand ordering names no showable page.
        if (!this.tutorialList!!.isEmpty() && this.findViewById<ViewPager>(R.id.tutorialPager) != null) {
            val fragmentManager: FragmentManager = this.supportFragmentManager
            val tutorials: ArrayList<FragmentFactory> = this.tutorialList!!
            val adapter = TutorialPagerAdapter(this, fragmentManager, tutorials)
            val pager: ViewPager = this.findViewById<ViewPager>(R.id.tutorialPager) as ViewPager
            pager.setAdapter(adapter)
            val scrolledPager: ViewPager = this.findViewById<ViewPager>(R.id.tutorialPager) as ViewPager
            scrolledPager.addOnPageChangeListener(object : PageChangeAdapter() {
                // Keeping on scrolling at the end of the last page closes the tutorials
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    val lastIndex = this@TutorialActivity.tutorialList!!.size - 1
                    // Example with three pages: lastIndex is 2. The first callback at position 2
                    // with offset 0 raises the count from 0 to 1, and the next such callback sees
                    // a non-zero count and quits. Any callback between pages resets the count to
                    // 0.
                    if (position == lastIndex && positionOffset == 0.0f && !this@TutorialActivity.finishRequested) {
                        if (this@TutorialActivity.overscrollCount != 0) {
                            this@TutorialActivity.finishRequested = true
                            this@TutorialActivity.quitTutorials()
                        }
                        this@TutorialActivity.overscrollCount = this@TutorialActivity.overscrollCount + 1
                    } else {
                        this@TutorialActivity.overscrollCount = 0
                    }
                }
            })
        } else {
            LOG.info("No tutorials for this config - finish TutorialActivity")
            this.finish()
        }
    }

    override fun onPageSelected(position: Int) {
        val tutorials: ArrayList<FragmentFactory>? = this.tutorialList
        if (tutorials != null) {
            // Reaching the last page relabels the button from skip to close and records that all
            // pages were seen; allViewed is never cleared.
            if (position == tutorials.size - 1) {
                this.onLastPage = true
                val closeButton: TextView = this.findViewById<TextView>(R.id.tutorialCloseButton) as TextView
                closeButton.setText(R.string.close_tutorial)
                this.allViewed = true
            } else if (this.onLastPage && position != tutorials.size) {
                this.onLastPage = false
                val closeButton: TextView = this.findViewById<TextView>(R.id.tutorialCloseButton) as TextView
                closeButton.setText(R.string.skip_tutorial)
            }
        }
    }

    companion object : KoinComponent {

        val LOG: TaggedLogger = TaggedLogger(TutorialActivity::class.java)

        /**
         * Resolved from the global Koin context when the companion is first used, so Koin must be
         * started by then.
         */
        val brandConfig: BrandingUtils = getKoin().get(BrandingUtils::class, null, null) as BrandingUtils

        fun hasMultipleTutorials(): Boolean {
            // True only when at least three pages are showable for the brand.
            return buildTutorialList().size > 2
        }

        fun buildTutorialList(): ArrayList<FragmentFactory> {
            val tutorials = ArrayList<FragmentFactory>()
            val ordering = brandConfig.resources.getString(R.string.BRAND_TUTORIAL_ORDERING)
            val trimmedOrdering = ordering.trim { it <= ' ' }
            // Example: "A,b," splits to A, b and an empty string, and dropLastWhile removes the
            // trailing empty item. Only the whole string is trimmed, so spaces around commas stay
            // in the ids.
            val tutorialIds: Array<String> = Regex(",").split(trimmedOrdering, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The result follows the ordering string, not the enum order. A repeated id adds its
            // page again, and ids that match no page, or match pages whose canShow is false, are
            // dropped.
            for (tutorialId in tutorialIds) {
                for (page in TutorialPage.values()) {
                    if (page.name.equals(tutorialId, ignoreCase = true) && page.canShow()) {
                        tutorials.add(page)
                    }
                }
            }
            return tutorials
        }

        /**
         * Points KoinComponent lookups, such as brandConfig, at the global Koin instance.
         */
        override fun getKoin(): Koin {
            return GlobalContext.get()
        }
    }
}
