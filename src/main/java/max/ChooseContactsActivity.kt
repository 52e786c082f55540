package max

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Base activity for the contact-choosing screens. Subclasses put their list fragment into the
 * content root and keep it in listFragment.
 */
abstract class ChooseContactsActivity : LifecycleLoggingActivity() {

    /** The fragment the subclass shows in the content root. */
    var listFragment: Fragment? = null

    /**
     * The first saved state a hosted fragment was restored from. Fragments read it before their
     * own bundle, so later re-creations start from the same state.
     */
    var savedState: Bundle? = null
}
