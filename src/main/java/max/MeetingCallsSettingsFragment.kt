package max

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.settings.frontend.CallingModeActivity
import com.cysadex.settings.frontend.SettingsView

/**
 * The meeting and calls section of the settings screen: one row that opens the calling options
 * screen (CallingModeActivity).
 */
class MeetingCallsSettingsFragment : Fragment() {
    companion object {
        /**
         * Tagged with this fragment's class, so logUser entries show which screen the click came
         * from.
         */
        private val LOG = TaggedLogger(MeetingCallsSettingsFragment::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        val contentView = inflater.inflate(R.layout.meeting_calls_settings, container, false)
        // Inside run, name refers to the SettingsView, while getString, requireContext and
        // startActivity resolve to the fragment, because a view has none of them.
        contentView.findViewById<SettingsView>(R.id.callingModeSettingsView).run {
            name = getString(R.string.calling_options_title)
            setOnClickListener {
                LOG.logUser("Clicked on calling options setting")
                startActivity(Intent(requireContext(), CallingModeActivity::class.java))
            }
        }
        return contentView
    }
}
