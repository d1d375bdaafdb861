/*
 * ViewPager2 adapter over a caller-supplied list of fragment instances: the page count is the list
 * size and each position returns the fragment at that index.
 */
package com.zalrevo.app.kt.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * @description viewPager Adapter
 */
class BaseVpAdapter(fragmentActivity: FragmentActivity, val fragments: List<Fragment>) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Positions outside the list's index range throw IndexOutOfBoundsException.
        return fragments[position]
    }
}
