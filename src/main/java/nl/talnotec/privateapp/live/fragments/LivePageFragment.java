/*
 * Hosts the Live card inside a scrolling page and offers a share action in the options menu. On a
 * fresh creation the page adds the shared LiveCardFragment, tagged "livecard", into its
 * fragmentContainer. After a restore, the child fragment manager brings the card back itself. The
 * share item is inflated only on screens that are not tablets, and it shares the live content
 * through ShareUtils while the card is present.
 */
package nl.talnotec.privateapp.live.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.ShareUtils;

/**
 * The PageFragment for the Live Tab, holding the LiveCardFragment.
 */
public class LivePageFragment extends Fragment {

    /**
     * Shared instance returned by getInstance; nothing in this class clears it.
     */
    static LivePageFragment fragment;

    ViewHolder viewHolder;

    public LivePageFragment() {
    }

    public static LivePageFragment getInstance() {
        if (fragment == null) {
            fragment = new LivePageFragment();
        }
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new holder is built on each call, so its views always match the layout being returned.
        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_page_live, container, false));

        // On restore the child fragment manager recreates the card itself, so adding it here as
        // well would give two cards.
        if (savedInstanceState == null) {
            // The tag lookup stops a second card from being added when the view is rebuilt while
            // the card is still attached.
            if (getChildFragmentManager().findFragmentByTag("livecard") == null) {
                // The card's onDestroy clears its static instance, so a destroyed card is never
                // added again.
                LiveCardFragment liveCardFragment = LiveCardFragment.getInstance();
                DLog.v("LPF", "savedinstancestate null");
                getChildFragmentManager().beginTransaction().
                        add(R.id.fragmentContainer, liveCardFragment, "livecard").commit();
            }

        }
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return viewHolder.view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            inflater.inflate(R.menu.sharing, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                LiveCardFragment liveCardFragment = (LiveCardFragment) getChildFragmentManager().findFragmentByTag("livecard");
                // The share item counts as handled even without a card, in which case it does
                // nothing.
                if (liveCardFragment != null) {
                    ShareUtils.share(getActivity(), ShareUtils.CONTENT_LIVE);
                }
                return true;
            default:
// If we got here, the user's action was not recognized.
// Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The ViewHolder where all the views of the fragment_page_live layout are saved
     */
    class ViewHolder {
        public LinearLayout view;
        ScrollView scrollView;
        LinearLayout scrollViewContent;

        public ViewHolder(View view) {
            this.view = (LinearLayout) view;
            this.scrollView = view.findViewById(R.id.scrollView);
            this.scrollViewContent = view.findViewById(R.id.scrollViewContent);
        }
    }
}
