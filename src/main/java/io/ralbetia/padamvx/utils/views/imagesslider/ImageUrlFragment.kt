/*
 * Shows one slider page as a center-cropped image. newInstance stores the URL in the fragment
 * arguments, and onCreateView reads it back, builds an ImageView in code and lets Picasso fill it
 * asynchronously.
 */
package io.ralbetia.padamvx.utils.views.imagesslider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso

/**
 * One page of the image slider: the image at its URL, loaded by Picasso.
 */
class ImageUrlFragment : Fragment() {

    companion object {
        private const val ARG_IMAGE_URL = "image-url"

        /**
         * Keeping the URL in arguments rather than in a field lets it survive the system
         * recreating the fragment.
         */
        fun newInstance(imageUrl: String) = ImageUrlFragment().apply {
            arguments = Bundle().apply { putString(ARG_IMAGE_URL, imageUrl) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(inflater.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // requireArguments throws when the fragment was created without newInstance.
            Picasso.get().load(requireArguments().getString(ARG_IMAGE_URL)).into(this)
        }
}
