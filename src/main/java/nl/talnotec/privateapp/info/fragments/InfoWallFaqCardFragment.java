/*
 * Shows a wall card with up to two active FAQ entries read live from the "faqs" node of the
 * Firebase database, plus a read-more button that opens the full FAQ screen. onCreateView inflates
 * the card and keeps its ViewHolder, onStart attaches a value listener that rebuilds the card list
 * on every change, and onStop detaches it. The ViewHolder is shared between these steps, so
 * onCreateView must have run before the first data callback arrives. Tapping an entry row opens
 * FaqItemActivity for that entry's key.
 */
package nl.talnotec.privateapp.info.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.FaqActivity;
import nl.talnotec.privateapp.activities.FaqItemActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.info.core.NewsItemWrapper;

public class InfoWallFaqCardFragment extends InfoWallBaseCardFragment implements View.OnClickListener {

    /**
     * Non-null only while the listener is attached; onStart treats null as the signal to build the
     * query and attach, and onStop resets it so the next start attaches again.
     */
    Query databaseRef;
    CustomValueEventListener valueEventListener;
    ViewHolder viewHolder;
    /**
     * Create new instance
     *
     * @return InfoWallFaqCardFragment instance
     */
    public static InfoWallFaqCardFragment getInstance() {
        return new InfoWallFaqCardFragment();
    }
    /**
     * Reads the button label through Application.context at construction time, so that context
     * must be available before getInstance is called.
     */
    public InfoWallFaqCardFragment() {
        super("FAQ");
        enableButton(Application.context.getString(R.string.readMore));
    }

    /**
     * The FAQ card reuses the news card layout, which must contain the cardList container and the
     * button that the base view holder exposes.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new ViewHolder(inflater, container, R.layout.fragment_infowallnewscard);
        viewHolder.button.setOnClickListener(this);
        return viewHolder.view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (databaseRef == null) {
            // limitToFirst(4) on an updatedAtI ordering fetches the four children with the lowest
            // updatedAtI values; the listener then shows at most two of them that are active.
            databaseRef = FB.root().child("faqs").orderByChild("updatedAtI").limitToFirst(4);
            valueEventListener = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // The listener receives the full query result on every change, so old rows are
                    // cleared before rebuilding to avoid duplicates.
                    viewHolder.cardList.removeAllViews();
                    int number = 0;

                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        DLog.v("IWFCF ", data.toString());
                        // Entries without an active field, or with active false, are skipped and
                        // do not count toward the limit; with children inactive, active, active,
                        // active, the second and third are shown.
                        if (!data.hasChild("active") || !data.child("active").getValue(Boolean.class)) {
                            continue;
                        }

                        // Once two rows are shown the loop keeps running but adds nothing more.
                        if (number >= 2) {
                            continue;
                        }
                        number++;
                        LinearLayout layout = new LinearLayout(new ContextThemeWrapper(Application.context, R.style.CardListItem), null, 0);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setOrientation(LinearLayout.VERTICAL);

                        // number == 1 marks the first shown row, which gets no divider above it.
                        loadFaqItem(layout, data, number == 1);
                        viewHolder.cardList.addView(layout);
                    }
                }
            };

            databaseRef.addValueEventListener(valueEventListener);
        }
    }

    /**
     * Appends to the given row a divider unless it is the first row, the question as heading when
     * present, and the entry text when NewsItemWrapper has any; tapping the row opens that entry.
     */
    public void loadFaqItem(LinearLayout layout, final DataSnapshot dataSnapshot, boolean firstItem) {

        if (!firstItem) {
            View divider = new View(new ContextThemeWrapper(Application.context, R.style.CardDividerView), null, 0);
            // The height is the display density truncated to int, about one dp: 1 px at density
            // 1.0 and 2 px at density 2.625, with an 8 dp gap below.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Application.context.getResources().getDisplayMetrics().density);
            lp.setMargins(0, 0, 0, UnitUtility.toPx(8));
            divider.setLayoutParams(lp);

            layout.addView(divider);
        }

        String title = "";

        if (dataSnapshot.hasChild("question")) {
            title = dataSnapshot.child("question").getValue(String.class);

            TextView textView = new TextView(new ContextThemeWrapper(Application.context, R.style.CardListItemHeadingTextView), null, 0);
            textView.setText(title);
            layout.addView(textView);
        }

        NewsItemWrapper newsItemWrapper = new NewsItemWrapper(dataSnapshot);
        DLog.v("IWFCF", "text: " + newsItemWrapper.getText());
        if (newsItemWrapper.hasText()) {
            TextView textView = new TextView(new ContextThemeWrapper(Application.context, R.style.CardListItemDescriptionTextView), null, 0);
            textView.setText(newsItemWrapper.getText());
            layout.addView(textView);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The entry is passed by its database key with source "wall", and
                // overridePendingTransition(0, 0) turns off the transition animation.
                bundle.putString("key", dataSnapshot.getKey());
                bundle.putString("source", "wall");

                Intent intent = new Intent(getContext(), FaqItemActivity.class);
                intent.putExtras(bundle);

                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Only the card's button is handled here; row taps use the listeners set in loadFaqItem.
        if (view.getId() == R.id.button) {
            Intent intent = new Intent(getContext(), FaqActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (databaseRef != null) {
            // Detaches the same listener instance that onStart attached, so no callbacks rebuild
            // the card while it is stopped.
            databaseRef.removeEventListener(valueEventListener);
            databaseRef = null;
        }
    }

    class ViewHolder extends BaseViewHolder {
        public LinearLayout cardList;

        public ViewHolder(LayoutInflater inflater, ViewGroup container, int layoutId) {
            super(inflater, container, layoutId);

            cardList = view.findViewById(R.id.cardList);
        }
    }
}
