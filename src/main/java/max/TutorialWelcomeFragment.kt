/*
 * Builds the welcome page of the tutorial. The title takes the alternative app name, and the
 * feature gate picks the intro text and the image. The VoIP check is made first, then native
 * voice, and the alternative intro is used when neither holds.
 */
package max

import org.koin.core.context.GlobalContext

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class TutorialWelcomeFragment : BaseServiceFragment() {
    override fun onViewDestroyed() { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.tutorial_welcome, container, false)

        val brandingUtils: BrandingUtils = GlobalContext.get().get(BrandingUtils::class, null, null)
        val alternativeAppName = brandingUtils.getAlternativeAppName()
        val currentAppName = brandingUtils.getCurrentAppName()

        val appName = view.findViewById<TextView>(R.id.tutorial_welcome_title)
        appName.text = getString(R.string.tutorial_welcome, alternativeAppName)

        val introText = view.findViewById<TextView>(R.id.tutorial_welcome_intro)
        // The order of the branches matters: with both VoIP calling and native voice on, the VoIP
        // intro is shown, naming both apps.
        introText.text =(
            when {
                GlobalContext.get().get<CosFeatureGate>().isVoipCallingEnabled() ->
                    getString(R.string.tutorial_welcome_voip_intro, alternativeAppName, currentAppName)

                GlobalContext.get().get<CosFeatureGate>().isNativeVoiceActive() ->
                    getString(R.string.tutorial_welcome_intro_native_voice, alternativeAppName)

                else ->
                    getString(R.string.tutorial_welcome_intro_alternative, currentAppName)
            }
        )

        val appIcon = view.findViewById<ImageView>(R.id.tutorial_welcome_image)
        // The image depends on native voice alone, so with both features on the VoIP text appears
        // beside the native-voice image.
        appIcon.setImageResource(
            if (GlobalContext.get().get<CosFeatureGate>().isNativeVoiceActive())
                R.drawable.tour_welcome_with_app_icon_native_voice
            else
                R.drawable.tour_welcome_with_app_icon
        )

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
