/*
 * Shows one tutorial page. newInstance packs the title, intro, image resource and logo flag into
 * the arguments, onCreate copies them into fields, and onCreateView binds them into the
 * tutorial_text_and_image layout. The argument keys must stay identical in newInstance and
 * onCreate, or the fields keep their defaults.
 */
package max

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class TutorialFragment : BaseServiceFragment() {
    var title: String? = null
    var intro: String? = null
    var imageResId = 0
    var showLogo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            title = args.getString("title")
            intro = args.getString("intro")
            // A missing image_res_id reads as 0, which is passed unchanged to setImageResource.
            imageResId = args.getInt("image_res_id")
            showLogo = args.getBoolean("logo")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.tutorial_text_and_image, container, false)

        v.findViewById<View>(R.id.tutorial_title)
            .let { it as TextView }
            .setText(HtmlUtils.fromHtml(title!!))

        v.findViewById<View>(R.id.tutorial_intro)
            .let { it as TextView }
            .text = intro

        v.findViewById<View>(R.id.tutorial_image)
            .let { it as ImageView }
            .setImageResource(imageResId)

        val brandingImage = v.findViewById<View>(R.id.serviceProviderLogo)
        // GONE rather than INVISIBLE, so a hidden logo takes no layout space.
        brandingImage.visibility = if (showLogo) View.VISIBLE else View.GONE

        return v
    }

    override fun onViewDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val LOG =
            TaggedLogger(TutorialFragment::class.java)
        fun newInstance(title: String, intro: String, imageResId: Int, showLogo: Boolean): TutorialFragment {
            val f = TutorialFragment()
            val args = StringUtils.bundleOfPairs("title", title, "intro", intro)
            args.putInt("image_res_id", imageResId)
            args.putBoolean("logo", showLogo)
            f.arguments = args
            return f
        }
    }
}
