/*
 * Supplies the main ViewPager with three fragments: live at position 0, history at 1 and info wall
 * at 2. The constructor looks each fragment up in the FragmentManager under the tag
 * FragmentPagerAdapter gives to attached pages. Instances restored after recreation are reused,
 * and a new one is created only when its tag is not found. getPosition, getItem, getPageTitle and
 * getCount must agree on this order.
 */
package nl.talnotec.privateapp.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.history.fragments.HistoryPageFragment;
import nl.talnotec.privateapp.info.fragments.InfoWallFragment;
import nl.talnotec.privateapp.live.fragments.LivePageFragment;

public class BaseMainViewPagerAdapter extends FragmentPagerAdapter {

    protected LivePageFragment livePageFragment;
    protected HistoryPageFragment historyPageFragment;
    protected InfoWallFragment infoWallFragment;
    protected String PAGE_LIVE = "PAGE_LIVE";
    protected String PAGE_HISTORY = "PAGE_HISTORY";
    protected String PAGE_INFO_WALL = "PAGE_INFO_WALL";
    protected ViewPager viewPager;

    public BaseMainViewPagerAdapter(Bundle savedInstanceState, FragmentManager supportFragmentManager, ViewPager viewPager) {
        super(supportFragmentManager);
        // Must be assigned before the lookups below, because getFragmentTag reads the pager's id.
        this.viewPager = viewPager;

        livePageFragment = (LivePageFragment) supportFragmentManager.findFragmentByTag(getFragmentTag(getPosition(PAGE_LIVE)));
        historyPageFragment = (HistoryPageFragment) supportFragmentManager.findFragmentByTag(getFragmentTag(getPosition(PAGE_HISTORY)));
        infoWallFragment = (InfoWallFragment) supportFragmentManager.findFragmentByTag(getFragmentTag(getPosition(PAGE_INFO_WALL)));

        if (livePageFragment == null) {
            livePageFragment = new LivePageFragment();
        }

        if (historyPageFragment == null) {
            historyPageFragment = new HistoryPageFragment();
        }

        if (infoWallFragment == null) {
            infoWallFragment = new InfoWallFragment();
        }
    }

    /**
     * Any name other than the live or history page maps to 2.
     */
    protected int getPosition(String fragment) {
        if (fragment.equals(PAGE_LIVE)) return 0;
        if (fragment.equals(PAGE_HISTORY)) return 1;

        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) return historyPageFragment;
        if (position == 2) return infoWallFragment;

        return livePageFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 1) return viewPager.getContext().getString(R.string.history);
        if (position == 2) return viewPager.getContext().getString(R.string.info);

        return viewPager.getContext().getString(R.string.live);
    }

    /**
     * Rebuilds the tag that FragmentPagerAdapter gives each page. getItemId defaults to the
     * position, so a pager with id 42 gives "android:switcher:42:1" for the history page.
     */
    public String getFragmentTag(int position) {
        return "android:switcher:" + viewPager.getId() + ":" + getItemId(position);
    }
}
