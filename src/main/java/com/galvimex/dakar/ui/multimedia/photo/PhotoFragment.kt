/*
 * Shows one full-size photo with an optional caption, built either from a parcelled Image or from
 * a bare url string passed through the companion factories. onCreate reads the arguments and picks
 * the mode, onViewCreated loads the picture and sets the caption, and onConfigurationChanged
 * applies the caption rule again when the orientation changes. The caption is visible only in
 * portrait and only when the fragment was given an Image.
 */
package com.galvimex.dakar.ui.multimedia.photo

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.image.Image
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.kotlin.extensions.withArguments

class PhotoFragment : BaseDakarFragment() {

    var image: Image? = null
    var url: String? = null
    private var onlyImage: Boolean = true
    private lateinit var caption: TextView

    override fun getLayoutId() = R.layout.fragment_photo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        image = arguments?.getParcelable(PARAM_IMAGE)
        url = arguments?.getString(PARAM_URL)
        // A plain url means there is no caption to show
        onlyImage = url != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a url argument that url is loaded; otherwise the Image's own url is used, which is
        // null when neither argument was given.
        val photoUrl = if (onlyImage) url else image?.url
        val imageView: ImageView = view.findViewById(R.id.image)
        ImageUtils.loadFitCenter(imageView, photoUrl)
        caption = view.findViewById(R.id.text)
        caption.text = image?.caption
        caption.visibility = if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT || onlyImage) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * This needs onViewCreated to have run first, because caption is a lateinit set there. The
     * condition is the negation of the one in onViewCreated, so both give the same result for the
     * same orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        caption.visibility = if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !onlyImage) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    companion object {
        const val PARAM_IMAGE = "param_image"
        const val PARAM_URL = "param_url"

        fun newInstance(photo: Image) = PhotoFragment().withArguments {
            putParcelable(PARAM_IMAGE, photo)
        }

        fun newInstance(url: String) = PhotoFragment().withArguments {
            putString(PARAM_URL, url)
        }
    }
}
