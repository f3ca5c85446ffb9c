/*
 * Hosts the history page. getInstance hands out one shared page and sets whether it shows the
 * graph card alone or together with a live card. onCreateView adds those cards as child fragments
 * on a fresh start, and onDestroy clears the shared instance. A share menu item, inflated only
 * when the isTablet resource is false, shares history content while the graph card is attached.
 */
package nl.talnotec.privateapp.history.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.ShareUtils;
import nl.talnotec.privateapp.live.fragments.LiveCardFragment;

public class HistoryPageFragment extends Fragment {

    /**
     * Shared instance returned by getInstance; onDestroy clears it when it is this page.
     */
    static HistoryPageFragment fragment;

    ViewHolder viewHolder;

    protected boolean renderWithLiveCard = false;

    public static final int CONTEXT_COMBINED = 1;
    public static final int CONTEXT_STANDALONE= 2;

    /**
     * A context other than the two constants leaves the previous live card choice in place, since
     * the switch has no default.
     */
    public static HistoryPageFragment getInstance(int context){
        if(fragment == null){
            DLog.v("HPF", "init");
            fragment = new HistoryPageFragment();
        }


        switch (context){
            case CONTEXT_COMBINED:
                DLog.v("HPF", "set combined");
                fragment.renderWithLiveCard(true);
                break;
            case CONTEXT_STANDALONE:
                DLog.v("HPF", "set stand alone");
                fragment.renderWithLiveCard(false);
                break;
        }

        return fragment;
    }

    public HistoryPageFragment renderWithLiveCard(boolean withLiveCard){
        renderWithLiveCard = withLiveCard;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in viewHolder and returned again if the same instance creates
        // its view a second time.
        if(viewHolder == null){
            viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_page_history, container, false));
        }

        // Child cards are set up only on a fresh start. After a restore, the child fragment
        // manager brings back its own children; the options menu is asked for again.
        if(!getActivity().isFinishing() && savedInstanceState == null){

            GraphCardFragment graphFrag = GraphCardFragment.getInstance();

            DLog.v("HPF","savedinstancestate null");
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // replace empties the container before the live card goes in, and the graph card is
            // added after it in the same transaction; the standalone context adds only the graph
            // card.
            if(renderWithLiveCard) {
                LiveCardFragment liveFrag = LiveCardFragment.getInstance();
                ft.replace(R.id.fragmentContainer, liveFrag, "livecard");
            }

            ft.add(R.id.fragmentContainer, graphFrag, "graphcard");
            ft.commit();
        }
        setHasOptionsMenu(true);


        return viewHolder.view;
    }

    @Override
    public void onDestroy() {
        // A later getInstance makes a new page, so the destroyed screen's views are not reused.
        if (fragment == this) fragment = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if(!getResources().getBoolean(R.bool.isTablet)) {
            inflater.inflate(R.menu.sharing, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()){
            case R.id.share:
                // Sharing goes ahead only while the graph card child is attached, but the share
                // item counts as handled either way.
                GraphCardFragment cardFragment = (GraphCardFragment) getChildFragmentManager().findFragmentByTag("graphcard");
                if(cardFragment != null){
                    ShareUtils.share(getActivity(), ShareUtils.CONTENT_HISTORY);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    public class ViewHolder {

        public RelativeLayout view;

        public ViewHolder(View view){
            // The layout root must be a RelativeLayout or this cast throws.
            this.view = (RelativeLayout)view;
        }

    }

}
