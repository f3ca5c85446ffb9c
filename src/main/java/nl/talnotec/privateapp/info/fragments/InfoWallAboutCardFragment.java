/*
 * Shows the "about" card on the info wall: a title, body text and an optional image read live from
 * info/wall/about, plus a read-more button that opens AboutActivity. The listener is attached in
 * onStart and removed in onStop, and databaseRef being non-null marks that a listener is active.
 * The card frame (heading, dividers, button) comes from InfoWallBaseCardFragment and is configured
 * in the constructor before the view holder binds it.
 */
package nl.talnotec.privateapp.info.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.nostra13.universalimageloader.core.ImageLoader;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.AboutActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;

public class InfoWallAboutCardFragment extends InfoWallBaseCardFragment implements View.OnClickListener {
    CustomValueEventListener valueEventListener;
    DatabaseReference databaseRef;
    ViewHolder viewHolder;
    Bitmap imageBitmap;

    public static InfoWallAboutCardFragment getInstance() {
        return new InfoWallAboutCardFragment();
    }

    /**
     * Runs before the fragment is attached, so the string comes from Application.context rather
     * than the fragment's own getString. These settings take effect only when BaseViewHolder calls
     * bindViews.
     */
    public InfoWallAboutCardFragment() {
        super("Over");
        enableHeaderDivider(false);
        enableButton(Application.context.getString(R.string.readMore));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup containerView, Bundle savedInstanceState) {
        // Must come before the ViewHolder is built, because bindViews in the holder constructor
        // copies name into the heading; this replaces the "Over" passed to the constructor.
        setName(getString(R.string.app_name));
        viewHolder = new ViewHolder(layoutInflater, containerView, R.layout.fragment_infowallaboutcard);
        viewHolder.button.setOnClickListener(this);
        return viewHolder.view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check stops a second listener from being registered if onStart runs again
        // without a matching onStop.
        if (databaseRef == null) {
            databaseRef = FB.root().child("info/wall/about");
            valueEventListener = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The heading falls back to farm_name when the data has no title, replacing
                    // the app_name that bindViews set.
                    String title = getString(R.string.farm_name);
                    if (snapshot.hasChild("title")) {
                        title = snapshot.child("title").getValue(String.class);
                    }
                    viewHolder.headingTextView.setText(title);

                    String text = "";
                    if (snapshot.hasChild("text")) {
                        text = snapshot.child("text").getValue(String.class);
                    }
                    viewHolder.bodyTextView.setText(text);

                    if (snapshot.hasChild("image-url")) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(snapshot.child("image-url").getValue(String.class), viewHolder.imageView);
                    } else {
                        // INVISIBLE hides the image but keeps its space in the layout, unlike
                        // GONE.
                        viewHolder.imageView.setVisibility(View.INVISIBLE);
                    }
                }
            };
            databaseRef.addValueEventListener(valueEventListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (databaseRef != null) {
            databaseRef.removeEventListener(valueEventListener);
            // Clearing the reference lets the next onStart register a fresh listener.
            databaseRef = null;
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            Intent intent = new Intent(getContext(), AboutActivity.class);
            getActivity().startActivity(intent);
            // Passing 0 for both animations turns off the activity switch animation.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Looks up the card's own views after the base holder has inflated the card layout into its
     * content area.
     */
    class ViewHolder extends BaseViewHolder {
        public TextView bodyTextView;
        public ImageView imageView;

        public ViewHolder(LayoutInflater layoutInflater, ViewGroup containerView, final int layout) {
            super(layoutInflater, containerView, layout);
            bodyTextView = view.findViewById(R.id.bodyTextView);
            imageView = view.findViewById(R.id.imageView);
        }
    }
}
