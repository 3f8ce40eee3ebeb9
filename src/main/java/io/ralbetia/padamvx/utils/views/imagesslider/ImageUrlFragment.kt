package io.ralbetia.padamvx.utils.views.imagesslider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso

/**
 * One page of the image slider: the image at its URL.
 */
class ImageUrlFragment : Fragment() {

    companion object {
        private const val EXTRA_URL = "extra-url"

        fun newInstance(url: String): ImageUrlFragment =
            ImageUrlFragment().apply { arguments = Bundle().apply { putString(EXTRA_URL, url) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val imageView = ImageView(requireContext())
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Picasso.get().load(requireArguments().getString(EXTRA_URL)).into(imageView)
        return imageView
    }
}
