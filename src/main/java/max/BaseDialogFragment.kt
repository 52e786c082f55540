/*
 * Logs dialog lifecycle events through a LifecycleLogger bound to this fragment, then lets
 * DialogFragment do the real work. Subclasses get a hook, onViewDestroyed, that runs after the
 * view is torn down.
 */
package max

import org.koin.core.component.KoinComponent

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Base dialog fragment that adds lifecycle logging.
 */
abstract class BaseDialogFragment : DialogFragment(), KoinComponent {
    val lifecycleHelper = LifecycleLogger(this)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null bundle means a fresh creation; otherwise the saved state is included in the log.
        if (savedInstanceState == null) {
            lifecycleHelper.log.logLifecycle("onCreateDialog")
        } else {
            lifecycleHelper.log.logLifecycle("onCreateDialog with savedInstanceState: $savedInstanceState")
        }
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDestroy() {
        lifecycleHelper.logDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        lifecycleHelper.logSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so subclasses see the view already destroyed.
        onViewDestroyed()
    }

    /**
     * Called from [onDestroyView]. The default implementation does nothing.
     */
    open fun onViewDestroyed(){}
}
