/*
 * Shows the contact card: website, phone, email and address read live from info/wall/contact. Each
 * entry opens a matching app when tapped and logs a select_content event. The listener is
 * registered in onCreateView and removed in onDestroyView, so it lives as long as the view.
 * onClick reads the fields that the listener fills, so tapping an entry before its data has
 * arrived does nothing.
 */
package nl.talnotec.privateapp.info.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.ContactActivity;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;

public class InfoWallContactCardFragment extends InfoWallBaseCardFragment implements View.OnClickListener {

    ViewHolder viewHolder;

    private DatabaseReference ref;
    private CustomValueEventListener valueEventListener;

    /**
     * The displayed texts; website and phone taps use the separate "-raw" values, while email and
     * address taps use the displayed text itself.
     */
    String website;
    String phone;
    String email;
    String address;
    String websiteClick;
    String phoneClick;

    public static InfoWallContactCardFragment getInstance() {
        return new InfoWallContactCardFragment();
    }

    public InfoWallContactCardFragment() {
        super("Contact");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup containerView, Bundle savedInstanceState) {
        viewHolder = new ViewHolder(layoutInflater, containerView, R.layout.fragment_infowallcontactcard);

        viewHolder.textarea.setOnClickListener(this);
        viewHolder.websiteText.setOnClickListener(this);
        viewHolder.emailText.setOnClickListener(this);
        viewHolder.phoneText.setOnClickListener(this);
        viewHolder.addressText.setOnClickListener(this);

        valueEventListener = new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // A key missing from a snapshot leaves both the field and the shown text at their
                // earlier values, so a key removed later keeps showing its old value.
                if (snapshot.hasChild("website")) {
                    website = snapshot.child("website").getValue(String.class);
                    viewHolder.websiteText.setText(website);
                    // With "website" but no "website-raw", websiteClick keeps its earlier value,
                    // which starts as null, and a tap on the website does nothing while it is
                    // null.
                    if (snapshot.hasChild("website-raw")) {
                        websiteClick = snapshot.child("website-raw").getValue(String.class);
                    }
                }

                if (snapshot.hasChild("phone")) {
                    phone = snapshot.child("phone").getValue(String.class);
                    viewHolder.phoneText.setText(phone);
                    if (snapshot.hasChild("phone-raw")) {
                        phoneClick = snapshot.child("phone-raw").getValue(String.class);
                    }
                }

                if (snapshot.hasChild("mail")) {
                    email = snapshot.child("mail").getValue(String.class);
                    viewHolder.emailText.setText(email);
                }

                if (snapshot.hasChild("address")) {
                    address = snapshot.child("address").getValue(String.class);
                    viewHolder.addressText.setText(address);
                }
            }
        };
        // A value listener fires once with the current data and again after each change at this
        // path.
        ref = FB.get("info/wall/contact");
        ref.addValueEventListener(valueEventListener);
        return viewHolder.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ref is assigned in onCreateView, which always runs before onDestroyView for the same
        // view.
        ref.removeEventListener(valueEventListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textarea:
                Intent contactActivity = new Intent(getContext(), ContactActivity.class);
                Pair.create(viewHolder.textarea, "textarea");
                Pair.create(viewHolder.contactDetails, "contactDetails");

                // The transitions are set on this fragment before the activity starts, so they are
                // in place for the switch to ContactActivity.
                setSharedElementReturnTransition(TransitionInflater.from(getActivity()).inflateTransition(R.transition.contact));
                setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));

                getActivity().startActivity(contactActivity);


                break;
            case R.id.websiteText:
                // websiteClick is parsed as is, so it must be a full URI that some installed app
                // can view; if none can, startActivity throws ActivityNotFoundException.
                if (websiteClick != null) {
                    Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
                    websiteIntent.setData(Uri.parse(websiteClick));
                    getContext().startActivity(websiteIntent);
                    log("web");
                }
                break;
            case R.id.phoneText:
                if (phoneClick != null) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // Example: phoneClick "0123456789" gives "tel:0123456789". ACTION_DIAL opens
                    // the dialer with that number filled in and does not place the call.
                    callIntent.setData(Uri.parse("tel:" + phoneClick));
                    startActivity(callIntent);
                    log("phone");
                }
                break;
            case R.id.emailText:
                if (email != null) {
                    // Uri.fromParts encodes the address as a mailto URI, and ACTION_SENDTO with
                    // mailto targets only apps that send email.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                    startActivity(emailIntent);
                    log("mail");
                }
                break;
            case R.id.addressText:
                if (address != null) {
                    Intent geoIntent = new Intent(Intent.ACTION_VIEW);
                    // A maps app searches for the encoded address text, e.g. "Main St 1" gives
                    // "geo:0,0?q=Main%20St%201".
                    geoIntent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(address)));
                    startActivity(geoIntent);
                    log("address");
                }
                break;
        }

    }

    /**
     * Every tap sends the same event name and content type; item_id tells which entry was used,
     * for example "phone".
     */
    public void log(String item) {
        FBLog.e("select_content", "content_type", "contact", "item_id", item);
    }

    /**
     * Defines views for this fragment
     */
    class ViewHolder extends BaseViewHolder {
        public LinearLayout cardList;
        public LinearLayout textarea;
        public LinearLayout contactDetails;
        TextView websiteText;
        TextView emailText;
        TextView phoneText;
        TextView addressText;

        /**
         * The base constructor has already inflated the frame with this card's layout inside it,
         * so findViewById on view finds the contact views too.
         */
        public ViewHolder(LayoutInflater layoutInflater, ViewGroup containerView, final int layout) {
            super(layoutInflater, containerView, layout);
            cardList = view.findViewById(R.id.cardList);
            textarea = view.findViewById(R.id.textarea);
            contactDetails = view.findViewById(R.id.contactDetails);
            addressText = view.findViewById(R.id.addressText);
            emailText = view.findViewById(R.id.emailText);
            websiteText = view.findViewById(R.id.websiteText);
            phoneText = view.findViewById(R.id.phoneText);
        }
    }
}
