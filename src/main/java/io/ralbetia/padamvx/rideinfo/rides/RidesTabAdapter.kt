/*
 * Serves a fixed, ordered set of tab pages to a ViewPager by keeping titles and fragments in two
 * parallel lists. Call add for every page before the adapter is given to the pager. Only the
 * visible page's fragment is resumed.
 */
package io.ralbetia.padamvx.rideinfo.rides

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment

class RidesTabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val tabTitle: ArrayList<String> = arrayListOf()
    private val fragments: ArrayList<NewInstanceFragment> = arrayListOf()

    /**
     * Appending to both lists together keeps each title at the same index as its fragment.
     */
    fun add(title: String, fragment: NewInstanceFragment) {
        tabTitle.add(title)
        fragments.add(fragment)
    }

    override fun getItem(position: Int): Fragment {
        // Returns the stored instance rather than creating a new fragment.
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitle[position]
    }
}
