/*
 * Shows the latest webcam image from the Firebase node info/webcam in a card, together with its
 * capture time and a bar that fills over one minute. A listener is attached in onResume and
 * detached in onPause. On each change it builds a cache-busting image URL, logs whether that URL
 * was already cached, hands it to Universal Image Loader and restarts the bar's animation. The
 * view holder and the listener are created once per instance and reused, so later onCreateView
 * calls return the same card.
 */
package nl.talnotec.privateapp.info.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.DateUtils;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;
import nl.talnotec.privateapp.views.WeightAnimatableView;

public class WebCamFragment extends Fragment {

    /**
     * Shared instance returned by getInstance; onDestroy clears it.
     */
    static WebCamFragment fragment;
    private DatabaseReference FBWebcam;
    private CustomValueEventListener eventListener;
     ViewHolder viewHolder;

    public WebCamFragment() {
    }


    /**
     * One instance is kept in a static field until it is destroyed; a wall shown while it is on
     * another screen gets a new one. Its viewHolder is kept too, so later onCreateView calls
     * return the same view with its image and time text.
     */
    public static WebCamFragment getInstance() {
        if (fragment == null || fragment.isAdded()) {
            fragment = new WebCamFragment();
        }
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        setFirebaseEventListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopFirebaseEventListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next screen gets a new instance, with a view of its own activity
        if (fragment == this) {
            fragment = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the holder keeps the last shown image and time text after the view is requested
        // again.
        if (viewHolder == null) {
            viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_webcam, container, false));
        } else {
            DLog.v("WCF", "not null");
        }
        return viewHolder.view;
    }

    public void setFirebaseEventListeners() {
        // Created once, so stopFirebaseEventListeners removes the same object that was added; a
        // new listener on each resume would leave the old one attached.
        if (eventListener == null) {
            eventListener = new CustomValueEventListener(){
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    // Snapshots without image-url are ignored, leaving the previous image and time
                    // in place.
                    if(dataSnapshot.hasChild("image-url")) {
                        String url = dataSnapshot.child("image-url").getValue(String.class);
                        if(dataSnapshot.hasChild("timestamp")) {
                            // The timestamp is Base64-encoded (URL-safe, no line breaks) into a
                            // query parameter. Each new timestamp therefore gives a new URL and a
                            // new cache key, while an unchanged timestamp reuses the cached image.
                            url = url +"?timestamp="+ Base64.encodeToString(dataSnapshot.child("timestamp").getValue(String.class).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                        }
                        // URLs containing .. are skipped, so for them no image, time or animation
                        // update happens.
                        if(!url.contains("..")) {
                            Bitmap memoryCache = ImageLoader.getInstance().getMemoryCache().get(url);

                            File discCache = ImageLoader.getInstance().getDiskCache().get(url);

                            DLog.v("WCFcache", memoryCache == null ? "memory":"no memory");
                            DLog.v("WCFcache",discCache == null ? "disk":"no disk");

                            String isNewImage = "no";
                            // The image counts as new only when neither the memory cache nor the
                            // disk cache holds the URL.
                            if (memoryCache == null && discCache == null) {
                                isNewImage = "yes";
                            }

                            FBLog.e("webcamLoaded", "new", isNewImage);

                            // Loads asynchronously into the card's image view, from cache when
                            // this URL was seen before.
                            ImageLoader.getInstance().displayImage(url,viewHolder.webCamImageView);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                            if(dataSnapshot.hasChild("timestamp")) {
                                // An unparsable timestamp leaves the previous time text unchanged.
                                Date date = DateUtils.getFromString(dataSnapshot.child("timestamp").getValue(String.class));
                                if(date != null) {
                                    String timestampText = DateUtils.format(date);
                                    viewHolder.updateTimeTextView.setText(timestampText);
                                }
                            }

                            // Drives the custom view's weight property from 0 to 100 over 60
                            // seconds, showing how old the image is. Each update starts a new
                            // animation from 0.
                            ObjectAnimator anim = ObjectAnimator.ofFloat(viewHolder.timeStatusView, "weight",
                                    0, 100);
                            anim.setDuration(60000); // duration 60 seconds
                            anim.start();
                        }
                    }
                }
            };
        }

        if (FBWebcam == null) {
            // The reference is created lazily and kept, so adding and removing act on the same
            // path.
            FBWebcam = FB.root().child("info/webcam");
        }
        // Firebase delivers the current value right after a value listener is added, so the card
        // refreshes on every resume.
        FBWebcam.addValueEventListener(eventListener);
    }

    public void stopFirebaseEventListeners() {
        // Before the first resume there is no reference and nothing to remove.
        if (FBWebcam != null) {
            FBWebcam.removeEventListener(eventListener);
        }
    }



    /**
     * Holds the inflated card, whose root must be a CardView, and its child views found by id.
     */
    class ViewHolder {
        public CardView view;
        TextView updateTimeTextView;
        ImageView webCamImageView;
        WeightAnimatableView timeStatusView;

        public ViewHolder(View view) {
            this.view = (CardView)view;
            this.webCamImageView = view.findViewById(R.id.webCamImageView);
            this.timeStatusView = view.findViewById(R.id.timeStatus);
            this.updateTimeTextView = view.findViewById(R.id.updateTimeTextView);
        }
    }

}
