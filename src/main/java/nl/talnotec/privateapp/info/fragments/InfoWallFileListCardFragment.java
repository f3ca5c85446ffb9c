/*
 * Shows a wall card listing up to two active files from the "files" node of the Firebase database,
 * each as a file icon beside the file name. The lifecycle follows the other wall cards:
 * onCreateView inflates the shared news-card layout into a ViewHolder, onStart attaches a value
 * listener on a query ordered by createdAtI that rebuilds the list on each change, and onStop
 * detaches it and clears the query so a later start attaches again. Rows are built by
 * loadFileItem, which returns a finished vertical layout for the listener to add.
 */
package nl.talnotec.privateapp.info.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;

public class InfoWallFileListCardFragment extends InfoWallBaseCardFragment implements View.OnClickListener {

    /**
     * Create new instance
     *
     * @return InfoWallFileListCardFragment instance
     */
    public static InfoWallFileListCardFragment getInstance() {
        return new InfoWallFileListCardFragment();
    }

    /**
     * Null means no listener is attached; onStart and onStop use it as the attach flag.
     */
    Query databaseRef;
    CustomValueEventListener valueEventListener;
    ViewHolder viewHolder;

    /**
     * The title and button label are read through Application.context during construction, so that
     * context must be set before getInstance runs.
     */
    public InfoWallFileListCardFragment() {
        super(Application.context.getString(R.string.wall_filelist_title));
        enableButton(Application.context.getString(R.string.readMore));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new ViewHolder(inflater, container, R.layout.fragment_infowallnewscard);
        viewHolder.button.setOnClickListener(this);
        return viewHolder.view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (databaseRef == null) {
            // Fetches the four children with the lowest createdAtI values; at most two active ones
            // among them are shown.
            databaseRef = FB.root().child("files").orderByChild("createdAtI").limitToFirst(4);
            valueEventListener = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each callback carries the whole query result, so the list is emptied before
                    // rows are added again.
                    viewHolder.cardList.removeAllViews();
                    int number = 0;
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        DLog.v("IWFLCF ", data.toString());
                        // Entries that lack active or have it false are skipped and do not use up
                        // one of the two places.
                        if (!data.hasChild("active") || !data.child("active").getValue(Boolean.class)) {
                            continue;
                        }
                        if (number >= 2) {
                            continue;
                        }
                        number++;
                        // number == 1 builds the first shown row without a divider.
                        LinearLayout layout = loadFileItem(data, number == 1);
                        viewHolder.cardList.addView(layout);
                    }
                }
            };

            databaseRef.addValueEventListener(valueEventListener);
        }
    }

    /**
     * Builds a full-width vertical row: an optional divider, then a horizontal line holding the
     * file icon and the bold file name, both centered.
     */
    public LinearLayout loadFileItem(final DataSnapshot dataSnapshot, boolean firstItem) {

        LinearLayout layout = new LinearLayout(new ContextThemeWrapper(Application.context, R.style.CardListItem), null, 0);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        if (!firstItem) {
            View divider = new View(new ContextThemeWrapper(Application.context, R.style.CardDividerView), null, 0);
            // The divider is one dp high as converted by UnitUtility, with an 8 dp gap below it.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitUtility.toPx(1));
            lp.setMargins(0, 0, 0, UnitUtility.toPx(8));
            divider.setLayoutParams(lp);

            layout.addView(divider);
        }

        LinearLayout itemLayout = new LinearLayout(new ContextThemeWrapper(Application.context, R.style.CardListItem), null, 0);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(itemLayout);

        ImageView imageView = new ImageView(new ContextThemeWrapper(Application.context, R.style.CardListItemHeadingTextView), null, 0);
        imageView.setImageResource(R.drawable.ic_file);
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageLp);
        itemLayout.addView(imageView);

        // title
        String title = "PDF";
        // Falls back to "PDF" when the entry has no name field.
        if (dataSnapshot.hasChild("name")) {
            title = dataSnapshot.child("name").getValue(String.class);
        }

        TextView textView = new TextView(new ContextThemeWrapper(Application.context, R.style.CardListItemHeadingTextView), null, 0);
        textView.setText(title);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // 16 dp of left padding keeps the name apart from the icon.
        textView.setPadding(UnitUtility.toPx(16), 0, 0, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
        itemLayout.addView(textView);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return layout;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener attached in onStart and clears the query so the next onStart builds
        // a fresh one.
        if (databaseRef != null) {
            databaseRef.removeEventListener(valueEventListener);
            databaseRef = null;
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Adds the cardList container from the inflated layout to the base holder's view and button.
     */
    class ViewHolder extends BaseViewHolder {
        public LinearLayout cardList;

        public ViewHolder(LayoutInflater inflater, ViewGroup container, int layoutId) {
            super(inflater, container, layoutId);
            cardList = view.findViewById(R.id.cardList);
        }
    }
}
