/*
 * Supplies ViewPager pages for a list of image URLs. The page count is the list size, and each
 * page is a new ImageUrlFragment built from the URL at its position.
 */
package io.ralbetia.padamvx.utils.views.imagesslider

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ImageUrlSliderAdapter(fm: FragmentManager, private val imageUrls: ArrayList<String>)
    : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return ImageUrlFragment.newInstance(imageUrls[position])
    }

    override fun getCount(): Int {
        return imageUrls.size
    }
}
