/*
 * Builds one page of a tweet carousel. A factory hands a Firebase snapshot and page index to a new
 * fragment. onCreateView turns the snapshot's "text" child into a centred label inside a padded
 * LinearLayout, and a tap on that layout opens the tweet's status page, built from the "id" child.
 * The snapshot and index live only in fields that getInstance sets before the fragment is shown;
 * view creation and click handling both read them and both allow a null snapshot.
 */
package nl.talnotec.privateapp.info.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.firebase.FBLog;

public class TwitterViewPagerFragment extends Fragment implements View.OnClickListener {

    DataSnapshot dataSnapshot;
    int position;

    /**
     * The snapshot must be non-null here, because toString is called on it for the log before the
     * fragment is returned.
     */
    public static TwitterViewPagerFragment getInstance(DataSnapshot dataSnapshot, int position) {
        TwitterViewPagerFragment twitterViewPagerFragment = new TwitterViewPagerFragment();
        twitterViewPagerFragment.dataSnapshot = dataSnapshot;
        twitterViewPagerFragment.position = position;
        DLog.v("TWPF", "Fragment created: " + dataSnapshot.toString());


        return twitterViewPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getActivity()) ;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels; on a screen of density 2.0 this gives 32 px of padding on each
        // side.
        int pixelSize = (int)(16 * getResources().getDisplayMetrics().density);
        linearLayout.setPadding(pixelSize, pixelSize, pixelSize, pixelSize);
        // The page position doubles as the layout's view id.
        linearLayout.setId(position);
        // Without a snapshot the layout is returned empty but still clickable; onClick then
        // returns early.
        if(dataSnapshot != null) {
            String textString = dataSnapshot.child("text").getValue(String.class);
            if(textString != null) {
                DLog.v("TWPF", dataSnapshot.child("text").getValue(String.class));
                TextView textView = new TextView(getActivity());
                textView.setGravity(Gravity.CENTER);
                textView.setText(textString);
                linearLayout.addView(textView);
            }

        } else {
            DLog.v("TWPF","null");
        }

        linearLayout.setOnClickListener(this);
        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        if (dataSnapshot == null) {
            return;
        }
        String tweetId = dataSnapshot.child("id").getValue(String.class);
        String text = dataSnapshot.child("text").getValue(String.class);
        // Nothing happens without an id. The analytics event is logged only when text is present
        // too, but the status page opens either way.
        if(tweetId != null) {
            if(text != null) {
                FBLog.e("select_content", "content_type", "tweet", "item_id", tweetId, "item_name", text);
            }
            // The link joins the account name from the twitter string resource and the tweet id
            // into a status path on twitter.com.
            String url = "https://twitter.com/" + getString(R.string.twitter) + "/status/" + tweetId;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Started through the fragment's context, so the fragment must be attached when the
            // tap arrives.
            getContext().startActivity(intent);
        }
    }
}
