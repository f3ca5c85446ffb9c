/*
 * Supplies the two sign-in pages to a ViewPager: position 0 is the sign-in form and position 1 is
 * the PIN entry. The fragments are created once and reused. After a restore, the fragments the
 * FragmentManager already re-created are looked up by the tag the pager gave them, instead of
 * making new copies.
 */
package nl.talnotec.privateapp.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import nl.talnotec.privateapp.fragments.PinFragment;
import nl.talnotec.privateapp.fragments.SignInFragment;

public class SignInPagerAdapter extends FragmentPagerAdapter
{
    private final SignInFragment signInFragment;
    private final PinFragment    pinFragment;
    private       ViewPager      viewPager;

    public SignInPagerAdapter( Bundle savedInstanceState, FragmentManager fm, ViewPager pager )
    {
        super( fm );
        // Assigned first, because getFragmentTag below reads the pager's id.
        viewPager = pager;

        if ( savedInstanceState == null )
        {
            signInFragment = new SignInFragment();
            pinFragment = new PinFragment();
        }
        else
        {
            // Mirrors the tag FragmentPagerAdapter gives each page, built from the pager id and
            // the item id, which by default equals the position; for position 1 it is
            // "android:switcher:" + id + ":1".
            signInFragment = (SignInFragment) fm.findFragmentByTag( getFragmentTag( 0 ) );
            pinFragment = (PinFragment) fm.findFragmentByTag( getFragmentTag( 1 ) );
        }
    }

    @Override
    public Fragment getItem( int position )
    {
        switch ( position )
        {
            case 0:
                return signInFragment;

            case 1:
                return pinFragment;
        }
        // Positions outside 0 and 1 fall back to the sign-in page.
        return signInFragment;
    }

    public String getFragmentTag( int position )
    {
        return "android:switcher:" + viewPager.getId() + ":" + getItemId( position );
    }

    @Override
    public int getCount()
    {
        return 2;
    }
}
