/*
 * Serves a fixed list of fragments to a pager, returning the fragment at each position and using
 * the list size as the page count.
 */
package mkcl.os.ema.clicker.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class QuestionPagerAdapter(
    fragmentManager: FragmentManager,
    private val listOfFragments: ArrayList<Fragment>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = listOfFragments[position]

    override fun getCount(): Int = listOfFragments.size
}
