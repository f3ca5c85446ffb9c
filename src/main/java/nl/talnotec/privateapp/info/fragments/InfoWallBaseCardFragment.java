/*
 * Gives every info wall card a shared frame: a heading, two dividers, an optional button and a
 * content area that holds the subclass's own layout. Subclasses set the name, dividers and button
 * text in their constructors. Building a BaseViewHolder inflates the frame and the card layout and
 * then calls bindViews, so those settings must be in place before the holder is created.
 */
package nl.talnotec.privateapp.info.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.talnotec.privateapp.R;

/**
 * Base class for 'card' view items on the info wall, such as the twitter card
 */
public abstract class InfoWallBaseCardFragment extends Fragment {

    String name;
    String buttonText;
    /**
     * By default the header divider shows and the footer divider does not; the button is hidden
     * until enableButton gives it text.
     */
    boolean showHeaderDivider = true;
    boolean showFooterDivider = false;
    boolean cardDisabled = false;

    protected InfoWallBaseCardFragment(String name) {
        this.name = name;
    }

    protected void enableButton(final String text) {
        buttonText = text;
    }

    protected void enableHeaderDivider(boolean enable) {
        showHeaderDivider = enable;
    }

    protected void enableFooterDivider(boolean enable) {
        showFooterDivider = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected void disableCard() {
        cardDisabled = true;
    }

    /**
     * Applies the card settings (title, dividers, button) to the views
     */
    public void bindViews(BaseViewHolder viewHolder) {
        // A disabled card hides its whole root view, but the remaining views are still bound.
        if (cardDisabled) {
            viewHolder.view.setVisibility(View.GONE);
        }
        viewHolder.headingTextView.setText(name);
        if (showHeaderDivider) {
            viewHolder.dividerHeader.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerHeader.setVisibility(View.GONE);
        }
        if (showFooterDivider) {
            viewHolder.dividerFooter.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerFooter.setVisibility(View.GONE);
        }
        // The button decides the footer divider in the end and overrides showFooterDivider. For
        // example, enableFooterDivider(true) without enableButton still leaves the divider hidden.
        if (buttonText == null) {
            viewHolder.button.setVisibility(View.GONE);
            viewHolder.dividerFooter.setVisibility(View.GONE);
        } else {
            viewHolder.button.setVisibility(View.VISIBLE);
            viewHolder.dividerFooter.setVisibility(View.VISIBLE);

            viewHolder.button.setText(buttonText);
        }
    }

    public abstract class BaseViewHolder {
        public LinearLayout view;
        public LinearLayout noCard;
        public View dividerHeader;
        public View dividerFooter;
        public LinearLayout content;
        public TextView headingTextView;
        public Button button;

        public BaseViewHolder(LayoutInflater layoutInflater, ViewGroup containerView, final int layout) {
            // The root is always fragment_infowallcard; the layout argument only fills the content
            // area below.
            view = (LinearLayout) layoutInflater.inflate(R.layout.fragment_infowallcard, containerView, false);
            noCard = view.findViewById(R.id.noCard);
            dividerHeader = view.findViewById(R.id.dividerHeader);
            dividerFooter = view.findViewById(R.id.dividerFooter);
            content = view.findViewById(R.id.content);
            headingTextView = view.findViewById(R.id.headingTextView);
            button = view.findViewById(R.id.button);

            // Inflate the card's own layout into the content area
            layoutInflater.inflate(layout, content, true);
            // Runs inside this constructor, before a subclass holder has assigned its own fields,
            // so bindViews may touch only the fields of this base holder.
            bindViews(this);
        }
    }
}
