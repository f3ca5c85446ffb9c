package nl.talnotec.privateapp.info.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AlertDialogContentBuilder;

/**
 * Content of info wall footer
 */
public class BaseInfoWallFooterFragment extends Fragment implements View.OnClickListener {

    ViewHolder viewHolder;

    public static InfoWallFooterFragment getInstance() {
        return new InfoWallFooterFragment();
    }

    /**
     * Inflate the view for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new ViewHolder(inflater, container, R.layout.fragment_infowallfooter);
        // One listener serves all three buttons and switches on the view id.
        viewHolder.buttonPrivacy.setOnClickListener(this);
        viewHolder.buttonDisclaimer.setOnClickListener(this);
        viewHolder.buttonLicenses.setOnClickListener(this);
        return viewHolder.view;
    }

    /**
     * Handles a button click
     */
    @Override
    public void onClick(View v) {
        // The database location is fixed per button, and the text of the matching string resource
        // is the dialog title.
        switch (v.getId()) {
            case R.id.buttonPrivacy:
                showDialog("privacy", getString(R.string.privacy));
                break;
            case R.id.buttonDisclaimer:
                showDialog("disclaimer", getString(R.string.disclaimer));
                break;
            case R.id.buttonLicenses:
                showDialog("licenses", getString(R.string.licenses));
                break;

        }
    }

    /**
     * Shows a dialog with documentation
     */
    public void showDialog(String location, String title) {
        // The same title goes both to the dialog and to the analytics event, under "wall" and
        // "other".
        AlertDialogContentBuilder builder = new AlertDialogContentBuilder(
                getContext(),
                location,
                title
        );

        builder.withAnalytics(
                "wall",
                "other",
                title
        );
    }

    /**
     * Defines views for this fragment
     */
    class ViewHolder {
        public LinearLayout view;
        public Button buttonPrivacy;
        public Button buttonDisclaimer;
        public Button buttonLicenses;

        /**
         * The given layout is the root view and must be a LinearLayout that holds all three
         * buttons.
         */
        public ViewHolder(LayoutInflater layoutInflater, ViewGroup containerView, final int layout) {
            view = (LinearLayout) layoutInflater.inflate(layout, containerView, false);
            buttonPrivacy = view.findViewById(R.id.buttonPrivacy);
            buttonDisclaimer = view.findViewById(R.id.buttonDisclaimer);
            buttonLicenses = view.findViewById(R.id.buttonLicenses);
        }
    }
}
