/*
 * A ViewPager adapter that adds nothing to BaseMainViewPagerAdapter and passes its three arguments
 * straight through.
 */
package nl.talnotec.privateapp.core

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

class MainViewPagerAdapter(
    savedInstanceState: Bundle?,
    fm: FragmentManager,
    viewPager: ViewPager
) : BaseMainViewPagerAdapter(savedInstanceState, fm, viewPager) {
}
