/*
 * Each constant is a tutorial page. canShow decides from current feature settings whether the page
 * applies, and createFragment builds the page, mostly through TutorialFragment.newInstance with a
 * title, intro, image and a boolean flag. Settings come from CosFeatureGate, ImHelper or
 * BrandingUtils, fetched from Koin either with get or with a local inject delegate that resolves
 * when first read. canShow and createFragment are independent, so createFragment builds the page
 * without rechecking any gate.
 */
package max

import org.koin.core.Koin

import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.Fragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import java.util.Objects

/**
 * Tutorial pages that can show in a tutorial.
 */
enum class TutorialPage : FragmentFactory, KoinComponent {
    WELCOME {
        // The only page with its own fragment class, and its canShow always returns true.
        override fun createFragment(context: Context): Fragment {
            return TutorialWelcomeFragment()
        }

        override fun canShow(): Boolean {
                return true
            }
    },
    MEETING {
        override fun createFragment(context: Context): Fragment {
            return TutorialFragment.newInstance(
                context.getString(R.string.tutorial_ameet_title),
                context.getString(R.string.tutorial_ameet_intro), R.drawable.tour_meetings, false
            )
        }

        override fun canShow(): Boolean {
                // The local delegate resolves the gate only when it is read on the next line. Note
                // that this page is gated by isEmergencyAllowed.
                val cosFeatureGate by inject<CosFeatureGate>()
                return cosFeatureGate.isEmergencyAllowed
            }
    },
    PULL {
        @SuppressLint("StringFormatInvalid")
        override fun createFragment(context: Context): Fragment {
            val brandingUtils = get<BrandingUtils>()
            val title = context.getString(R.string.tutorial_pull_title)
            // The service provider name fills the intro's format argument.
            val intro = context.getString(R.string.tutorial_pull_intro_wireline, brandingUtils.serviceProviderName)
            return TutorialFragment.newInstance(title, intro, R.drawable.tour_pull, false)
        }

        override fun canShow(): Boolean {
                val cosFeatureGate by inject<CosFeatureGate>()
                return cosFeatureGate.isPushEnabled
            }
    },
    PUSH {
        override fun createFragment(context: Context): Fragment {
            // The NativeCellCaller instance is named hasTelephonyFeature here, and it is queried
            // for device telephony support.
            val hasTelephonyFeature by inject<NativeCellCaller>()
            val hasCellularCalling = hasTelephonyFeature.hasTelephonyFeature()
            val cosFeatureGate by inject<CosFeatureGate>()
            val isWifiCalling = cosFeatureGate.isWifiCallingActive
            // Wi-Fi calling picks the title and image, while the intro depends on both flags. With
            // cellular and Wi-Fi calling you get the native wireless intro; cellular without Wi-Fi
            // calling gives the VoIP wireless intro. Without cellular the wireline intro is used,
            // whatever the Wi-Fi state.
            val title = if (isWifiCalling) R.string.tutorial_push_native_title else R.string.tutorial_push_voip_title
            val intro = if (hasCellularCalling) {
                if (isWifiCalling) R.string.tutorial_push_native_intro_wireless else R.string.tutorial_push_voip_intro_wireless
            } else {
                R.string.tutorial_push_intro_wireline
            }
            val image = if (isWifiCalling) {
                R.drawable.tour_welcome_with_app_icon_native_voice
            } else {
                R.drawable.tour_push
            }
            return TutorialFragment.newInstance(context.getString(title), context.getString(intro), image, false)
        }

        override fun canShow(): Boolean {
                val cosFeatureGate by inject<CosFeatureGate>()
                // Requires HD voice, plus either VoIP calling or native voice.
                return cosFeatureGate.isHdVoiceEnabled && (cosFeatureGate.isVoipCallingEnabled || cosFeatureGate.isNativeVoiceActive)
            }
    },
    VIDEO {
        override fun createFragment(context: Context): Fragment {
            return TutorialFragment.newInstance(
                context.getString(R.string.tutorial_video_title),
                context.getString(R.string.tutorial_video_intro),
                R.drawable.tour_video,
                false
            )
        }

        override fun canShow(): Boolean {
                val cosFeatureGate by inject<CosFeatureGate>()
                return cosFeatureGate.isVideoCallingEnabled
            }
    },
    VOICEMAIL {
        override fun createFragment(context: Context): Fragment {
            val brandingUtils = get<BrandingUtils>()
            val title = context.getString(R.string.tutorial_voicemail_title)
            val intro = context.getString(R.string.tutorial_voicemail_intro, brandingUtils.appName)
            return TutorialFragment.newInstance(title, intro, R.drawable.tour_voicemail, false)
        }

        override fun canShow(): Boolean {
                // Fetches the gate twice. The page needs both call barring enabled and voicemail
                // allowed by the class of service.
                return get<CosFeatureGate>().isCallBarringEnabled && get<CosFeatureGate>().cosSettings.cos.isVoicemailAllowed
            }
    },
    ECM {
        override fun createFragment(context: Context): Fragment {
            return TutorialFragment.newInstance(
                context.getString(R.string.tutorial_ecm_title),
                context.getString(R.string.tutorial_bcm_intro), R.drawable.tour_callmanager, false
            )
        }

        override fun canShow(): Boolean {
                val cosFeatureGate by inject<CosFeatureGate>()
                // The ECM page is gated on the SMS setting and reuses the BCM intro text.
                return cosFeatureGate.isSmsEnabled()
            }
    },
    BCM {
        override fun createFragment(context: Context): Fragment {
            return TutorialFragment.newInstance(
                context.getString(R.string.tutorial_bcm_title),
                context.getString(R.string.tutorial_bcm_intro), R.drawable.tour_callmanager, false
            )
        }

        override fun canShow(): Boolean {
                val cosFeatureGate by inject<CosFeatureGate>()
                return cosFeatureGate.isConferenceAllowed
            }
    },
    IM {
        override fun createFragment(context: Context): Fragment {
            return TutorialFragment.newInstance(
                context.getString(R.string.tutorial_im_title),
                context.getString(R.string.tutorial_im_intro), R.drawable.tour_chat, false
            )
        }

        override fun canShow(): Boolean {
                // IM and IM_WITH_SMS split on isSmsIntegrated. IM needs IM enabled and SMS not
                // integrated, while IM_WITH_SMS needs only SMS integration.
                return (get<ImHelper>().isImEnabled() && !get<ImHelper>().isSmsIntegrated())
            }
    },
    IM_WITH_SMS {
        override fun createFragment(context: Context): Fragment {
            return TutorialFragment.newInstance(
                context.getString(StringResources.resolveStringId(R.string.tutorial_im_title)),
                context.getString(StringResources.resolveStringId(R.string.tutorial_im_intro)), R.drawable.tour_chat, false
            )
        }

        override fun canShow(): Boolean {
                val imHelper by inject<ImHelper>()
                return (imHelper.isSmsIntegrated())
            }
    },
    CTD {
        override fun createFragment(context: Context): Fragment {
            val brandingUtils = get<BrandingUtils>()
            val title = context.getString(R.string.tutorial_ctd_title)
            val intro = context.getString(R.string.tutorial_ctd_intro, brandingUtils.serviceProviderName)
            // The only page that passes true as the last argument to newInstance.
            return TutorialFragment.newInstance(title, intro, R.drawable.tour_ctd, true)
        }

        override fun canShow(): Boolean {
                val cosFeatureGate by inject<CosFeatureGate>()
                return cosFeatureGate.isVoipOnlyEnabled
            }
    },
    VOWIFI {
        override fun createFragment(context: Context): Fragment {
            val brandingUtils = get<BrandingUtils>()
            val title = context.getString(R.string.tutorial_vowifi_title)
            val intro = context.getString(R.string.tutorial_vowifi_intro, brandingUtils.appName)
            return TutorialFragment.newInstance(title, intro, R.drawable.tour_wifi_calling, false)
        }

        override fun canShow(): Boolean {
                // The branding helper is resolved and checked for null before the fixed return
                // value.
                Objects.requireNonNull(get<BrandingUtils>())
                return false
            }
    };

    companion object {
        val LOG = TaggedLogger(TutorialPage::class.java)
    }
}
