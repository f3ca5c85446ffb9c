/*
 * Builds the info wall, a scrolling column of card fragments whose order comes from the tag list
 * in Application.settings.getWall(). getInstance stores a context value in the arguments.
 * onCreateView reads that value to show the whole list, only the tags before the split index, or
 * only the tags from it on. It then adds one child fragment per known tag, mapped through
 * getFragment, in a single transaction. When child fragments already exist or state is being
 * restored, the cards are left to the fragment manager instead of being added again.
 */
package nl.talnotec.privateapp.info.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.DLog;

public class BaseBaseInfoWallFragment extends Fragment {
    /**
     * DEFAULT shows every tag, LEFT the tags before getIndexToSplitWall(), RIGHT the tags from
     * that index to the end.
     */
    public final static int CONTEXT_DEFAULT = 0;
    public final static int CONTEXT_LEFT = 1;
    public final static int CONTEXT_RIGHT = 2;
    ViewHolder viewHolder;

    public static InfoWallFragment getInstance() {
        return getInstance(CONTEXT_DEFAULT);
    }

    /**
     * Any value other than LEFT or RIGHT is stored as CONTEXT_DEFAULT, so the "context" argument
     * always holds one of the three constants.
     */
    public static InfoWallFragment getInstance(int context) {
        InfoWallFragment fragment = null;
        if (context == CONTEXT_LEFT) {
            fragment = new InfoWallFragment();
            Bundle args = new Bundle();
            args.putInt("context", CONTEXT_LEFT);
            fragment.setArguments(args);
        } else if (context == CONTEXT_RIGHT) {
            fragment = new InfoWallFragment();
            Bundle args = new Bundle();
            args.putInt("context", CONTEXT_RIGHT);
            fragment.setArguments(args);
        } else {
            fragment = new InfoWallFragment();
            Bundle args = new Bundle();
            args.putInt("context", CONTEXT_DEFAULT);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_infowall, container, false));
        // Existing children mean the cards are still attached from an earlier view; adding them
        // again would show each card twice.
        if (getChildFragmentManager().getFragments().size() > 0) {
            return viewHolder.view;
        }
        List<String> wall;
        if (Application.settings.getWall() != null) {
            int maxIndex = Application.settings.getWall().size();
            int minIndex = 0;
            if (getArguments() != null && getArguments().getInt("context") == CONTEXT_LEFT) {
                // Example: with 5 tags and a split index of 3, LEFT gets subList(0, 3), the first
                // three tags, and RIGHT gets subList(3, 5), the last two. The split index must lie
                // between 0 and the wall size, or subList throws IndexOutOfBoundsException.
                maxIndex = Application.settings.getIndexToSplitWall();
            } else if (getArguments() != null && getArguments().getInt("context") == CONTEXT_RIGHT) {
                minIndex = Application.settings.getIndexToSplitWall();
            }
            wall = Application.settings.getWall().subList(minIndex, maxIndex);
            // With a saved state, the fragment manager restores the child cards itself.
            if (savedInstanceState == null) {
                // The first tag serves as a marker: if a fragment with that tag is already
                // present, the whole set is assumed to be there. An empty slice adds nothing.
                if (wall.size() != 0 && getChildFragmentManager().findFragmentByTag(wall.get(0)) == null) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    if (fragmentTransaction != null) {
                        for (String tag : wall) {
                            // A null tag would make the string switch in getFragment throw
                            // NullPointerException, so it is filtered out here.
                            if (tag != null) {
                                Fragment f = getFragment(tag);
                                DLog.v("add-fragment", tag + f);
                                if (f != null) {
                                    // Tags unknown to getFragment give null and are skipped. Each
                                    // card is added with its tag as fragment tag, which the
                                    // findFragmentByTag check above relies on.
                                    fragmentTransaction.add(R.id.scrollViewContent, getFragment(tag), tag);
                                }
                            }
                        }
                        fragmentTransaction.commit();
                        DLog.v("rebuild", "hallo");
                    }
                }
            }
        }
        return viewHolder.view;
    }

    /**
     * Returns a new card instance on every call; any tag not listed returns null.
     */
    public Fragment getFragment(String tag) {
        switch (tag) {
            case "instagram":
                return InfoWallInstagramCardFragment.getInstance();
            case "twitter":
                return InfoWallTwitterCardFragment.getInstance();
            case "news":
                return InfoWallNewsCardFragment.getInstance();
            case "faq":
                return InfoWallFaqCardFragment.getInstance();
            case "webcam":
                return WebCamFragment.getInstance();
            case "about":
                return InfoWallAboutCardFragment.getInstance();
            case "contact":
                return InfoWallContactCardFragment.getInstance();
            case "footer":
                return InfoWallFooterFragment.getInstance();
        }
        return null;
    }

    /**
     * The inflated root must be a LinearLayout or the cast fails. scrollViewContent is the
     * container the card transaction adds to.
     */
    class ViewHolder {
        LinearLayout view;
        ScrollView scrollView;
        LinearLayout scrollViewContent;


        public ViewHolder(View v) {
            view = (LinearLayout) v;
            scrollView = v.findViewById(R.id.scrollView);
            scrollViewContent = v.findViewById(R.id.scrollViewContent);
        }
    }
}
