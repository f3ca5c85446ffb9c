/*
 * Shows a wall card with a swipeable pager of up to five tweets read from the "info/tweets" node
 * of the Firebase database, with a circle indicator under the pager. onCreateView sets the card
 * name and calls loadUI, which wires the pager, indicator and page transformer; onStart attaches a
 * value listener that refills the shared tweets list, and onStop detaches it. The fragment also
 * serves as the pager's page transformer and uses it to log an analytics view_item event when a
 * tweet page becomes centered. The adapters read the same tweets list, so changes to it reach the
 * pager after notifyDataSetChanged.
 */
package nl.talnotec.privateapp.info.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;

public class InfoWallTwitterCardFragment extends InfoWallBaseCardFragment implements ViewPager.PageTransformer {

    /**
     * Create new instance
     *
     * @return InfoWallTwitterCardFragment instance
     */
    public static InfoWallTwitterCardFragment getInstance() {
        return new InfoWallTwitterCardFragment();
    }

    Query databaseRef;
    /**
     * Every TwitterViewPagerAdapter made here keeps a reference to this same list rather than a
     * copy.
     */
    List<DataSnapshot> tweets = new ArrayList<>();
    CustomValueEventListener valueEventListener;
    ViewHolder viewHolder;
    private TwitterViewPagerAdapter twitterViewPagerAdapter;
    /**
     * Id of the last page view handled by transformPage; starts at 0.
     */
    float currentPosition = 0;

    public InfoWallTwitterCardFragment() {
        // The name is set again in onCreateView to "@" followed by the twitter string, since
        // getString needs an attached fragment.
        super("@");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setName("@" + getString(R.string.twitter));
        viewHolder = new ViewHolder(inflater, container, R.layout.fragment_infowalltwittercard);
        loadUI();
        return viewHolder.view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (databaseRef == null) {
            // Fetches the five tweets with the lowest updatedAtI values.
            databaseRef = FB.root().child("info/tweets")
                    .orderByChild("updatedAtI")
                    .limitToFirst(5);

            valueEventListener = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The list is cleared in place so the adapter holding the same list sees the
                    // new result.
                    tweets.clear();

                    DLog.v("IWTCF", dataSnapshot.toString());
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // A child is added only when an adapter already exists, which loadUI
                        // normally creates; for every child a new adapter over the same list is
                        // set on the pager.
                        if (twitterViewPagerAdapter != null) {
                            tweets.add(data);
                        }

                        twitterViewPagerAdapter = new TwitterViewPagerAdapter(getChildFragmentManager(), tweets);
                        viewHolder.viewPager.setAdapter(twitterViewPagerAdapter);
                    }
                    // Without tweets no adapter is set, so the pager is told of the emptied list.
                    twitterViewPagerAdapter.notifyDataSetChanged();
                }
            };

            databaseRef.addValueEventListener(valueEventListener);
        }
    }

    protected void loadUI() {
        // Keeps an existing adapter when the view is recreated, so the pager gets the current
        // tweets list back.
        if (twitterViewPagerAdapter == null) {
            twitterViewPagerAdapter = new TwitterViewPagerAdapter(getChildFragmentManager(), tweets);
        }

        viewHolder.viewPager.setAdapter(twitterViewPagerAdapter);
        // setViewPager reads the page count from the pager's adapter, so it follows setAdapter.
        viewHolder.indicator.setViewPager(viewHolder.viewPager);

        // Registering this fragment makes transformPage run for each visible page on every scroll
        // step; true sets reverse drawing order.
        viewHolder.viewPager.setPageTransformer(true, this);
    }

    @Override
    public void transformPage(View view, float position) {
        // Position 0 means the page sits fully centered; the view id serves as the index into
        // tweets, and comparing it with currentPosition logs a centered page once until another
        // page is centered, so a page with id 0 is not logged before another page has been shown.
        if (position == 0 && view.getId() != currentPosition) {
            // The event is only logged when the tweet has both an id and a text field.
            if (tweets.get(view.getId()).hasChild("id") && tweets.get(view.getId()).hasChild("text")) {
                FBLog.e("view_item",
                        FirebaseAnalytics.Param.CONTENT_TYPE, "tweet",
                        FirebaseAnalytics.Param.ITEM_ID, tweets.get(view.getId()).child("id").getValue(String.class),
                        FirebaseAnalytics.Param.ITEM_NAME, tweets.get(view.getId()).child("text").getValue(String.class));
            }
            currentPosition = view.getId();
        }
    }

    class TwitterViewPagerAdapter extends FragmentStatePagerAdapter {

        List<DataSnapshot> tweets;

        public TwitterViewPagerAdapter(FragmentManager fm, List<DataSnapshot> tweets) {
            super(fm);
            this.tweets = tweets;
        }

        @Override
        public Fragment getItem(int i) {
            // Each page fragment gets its tweet snapshot and its index.
            return TwitterViewPagerFragment.getInstance(tweets.get(i), i);
        }

        @Override
        public int getCount() {
            return tweets.size();
        }

        /**
         * Returning POSITION_NONE makes the pager drop and rebuild every page on
         * notifyDataSetChanged, so pages follow the refilled list.
         */
        @Override
        public int getItemPosition(Object object) {
            // refresh all fragments when data set changed
            return POSITION_NONE;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the listener and clears the query so a later onStart attaches again.
        if (databaseRef != null) {
            databaseRef.removeEventListener(valueEventListener);
            databaseRef = null;
        }
    }

    class ViewHolder extends BaseViewHolder {
        public com.viewpagerindicator.CirclePageIndicator indicator;
        public ViewPager viewPager;

        public ViewHolder(LayoutInflater inflater, ViewGroup container, int layoutId) {
            super(inflater, container, layoutId);

            viewPager = view.findViewById(R.id.viewPager);
            indicator = view.findViewById(R.id.indicator);
        }
    }
}
