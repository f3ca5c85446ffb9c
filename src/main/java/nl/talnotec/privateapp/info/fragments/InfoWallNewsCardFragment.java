/*
 * Shows a wall card of recent active news items from the "newsitems" node of the Firebase
 * database, with a show-more button that opens NewsActivity. onCreateView sets the button label
 * and inflates the card into a ViewHolder; onStart attaches a value listener that rebuilds the
 * rows on every change, and onStop detaches it. Each row is made by loadNewsItem and, when tapped,
 * goToNewsitem either opens the item's url in a Custom Tab or opens NewsItemActivity with the
 * item's key. Subclasses can override useBaseOnStart to keep onStart from attaching the listener.
 */
package nl.talnotec.privateapp.info.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.NewsActivity;
import nl.talnotec.privateapp.activities.NewsItemActivity;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.info.core.NewsItemWrapper;

public class InfoWallNewsCardFragment extends InfoWallBaseCardFragment implements View.OnClickListener {

    /**
     * Create new instance
     *
     * @return InfoWallNewsCardFragment instance
     */
    public static InfoWallNewsCardFragment getInstance() {
        return new InfoWallNewsCardFragment();
    }

    /**
     * Uses a fixed title; the other constructor lets callers supply their own.
     */
    public InfoWallNewsCardFragment() {
        super("Nieuws");
    }

    public InfoWallNewsCardFragment(String title) {
        super(title);
    }

    Query databaseRef;
    CustomValueEventListener valueEventListener;
    ViewHolder viewHolder;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The label is set here rather than in the constructor because getContext only returns a
        // context once the fragment is attached.
        enableButton(getContext().getString(R.string.showMore));
        viewHolder = new ViewHolder(inflater, container, R.layout.fragment_infowallnewscard);
        viewHolder.button.setOnClickListener(this);
        return viewHolder.view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When a subclass returns false the card neither builds the query nor attaches a listener,
        // though the base onStart has still run.
        if (!useBaseOnStart()) {
            return;
        }


        if (databaseRef == null) {
            // Fetches the ten children with the lowest createdAtI values; the listener shows up to
            // numberOfNewsItemsOnWall active ones among them.
            databaseRef = FB
                    .root()
                    .child("newsitems")
                    .orderByChild("createdAtI")
                    .limitToFirst(10);

            valueEventListener = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The listener gets the whole query result on every change, so old rows are
                    // removed first.
                    viewHolder.cardList.removeAllViews();
                    int number = 0;

                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        if (!data.hasChild("active") || !data.child("active").getValue(Boolean.class)) {
                            continue;
                        }
                        // The limit is read from resources on each pass; with a limit of 3 and
                        // children active, inactive, active, active, active, the rows shown are
                        // children one, three and four.
                        if (number >= getContext().getResources().getInteger(R.integer.numberOfNewsItemsOnWall)) {
                            continue;
                        }
                        number++;
                        DLog.v("IWNCF", data.toString());
                        LinearLayout layout = new LinearLayout(new ContextThemeWrapper(getContext(), R.style.CardListItem), null, 0);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setOrientation(LinearLayout.VERTICAL);

                        // number == 1 marks the first shown row, which gets no divider.
                        viewHolder.cardList.addView(loadNewsItem(layout, data, number == 1));
                    }
                }
            };

            databaseRef.addValueEventListener(valueEventListener);
        }

        DLog.v("IWNCF", "create listener");
    }

    /**
     * Fills the given row and returns it: a divider unless first, the subject as heading or the
     * farm_name string when there is no subject, and the item text when NewsItemWrapper has any.
     */
    public ViewGroup loadNewsItem(LinearLayout layout, final DataSnapshot dataSnapshot, boolean firstItem) {
        if (!firstItem) layout.addView(getDivider());

        String header = "";
        if (dataSnapshot.hasChild("subject")) {
            header = dataSnapshot.child("subject").getValue(String.class);
        } else {
            header = getString(R.string.farm_name);
        }

        TextView headerView = new TextView(new ContextThemeWrapper(getContext(), R.style.CardListItemHeadingTextView), null, 0);
        headerView.setText(header);
        layout.addView(headerView);

        NewsItemWrapper newsItemWrapper = new NewsItemWrapper(dataSnapshot);
        DLog.v("IWNCF", "text: " + newsItemWrapper.getText());
        if (newsItemWrapper.hasText()) {
            TextView textView = new TextView(new ContextThemeWrapper(getContext(), R.style.CardListItemDescriptionTextView), null, 0);
            textView.setTag("message");
            textView.setText(newsItemWrapper.getText());
            layout.addView(textView);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNewsitem(dataSnapshot);
            }
        });

        return layout;
    }

    public View getDivider() {
        View divider = new View(new ContextThemeWrapper(getContext(), R.style.CardDividerView), null, 0);
        divider.setTag("divider");
        // The height is the display density cast to int, roughly one dp: 1 px at density 1.0 and 3
        // px at density 3.0, followed by an 8 dp bottom margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDisplayMetrics().density);
        lp.setMargins(0, 0, 0, UnitUtility.toPx(8));
        divider.setLayoutParams(lp);
        return divider;
    }

    public void goToNewsitem(DataSnapshot dataSnapshot) {
        // A non-empty url takes precedence: it opens in a Custom Tab and the in-app screen is not
        // started.
        String link = dataSnapshot.child("url").getValue(String.class);
        if (link != null && !link.isEmpty()) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(getContext(), Uri.parse(link));
            return;
        }

        Bundle bundle = new Bundle();
        // Without a url the item opens in NewsItemActivity by its database key, with source "wall"
        // and no transition animation.
        bundle.putString("key", dataSnapshot.getKey());
        bundle.putString("source", "wall");

        Intent intent = new Intent(getContext(), NewsItemActivity.class);
        intent.putExtras(bundle);

        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {

        // Only the card's button opens the news overview; row taps are handled by the listeners
        // set in loadNewsItem.
        if (view.getId() == R.id.button) {
            Intent intent = new Intent(getContext(), NewsActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (databaseRef != null) {
            // Detaching and clearing the query lets the next onStart attach a fresh listener.
            databaseRef.removeEventListener(valueEventListener);
            databaseRef = null;
            DLog.v("IWNCF", "remove listener");
        }
    }

    /**
     * Hook for subclasses; returning false keeps onStart from querying the database.
     */
    protected boolean useBaseOnStart() {
        return true;
    }


    class ViewHolder extends BaseViewHolder {
        public LinearLayout cardList;

        public ViewHolder(LayoutInflater inflater, ViewGroup container, int layoutId) {
            super(inflater, container, layoutId);

            cardList = view.findViewById(R.id.cardList);
        }
    }
}
