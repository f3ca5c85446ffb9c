/*
 * Drives the Live card. It inflates its layout once, keeps it in a shareable holder, and fills the
 * live panel and farm view from two Firebase nodes, live-data/park and live-data/turbine-status.
 * Listeners are attached on resume and removed on pause. A local INTENT_SIGNED_IN broadcast
 * removes and reattaches them, so the data is read again after sign-in. A scale next to the power
 * view is shown at first and slides away after five seconds unless the user has already toggled
 * it; tapping it or an INTENT_CLICKED broadcast toggles it.
 */
package nl.talnotec.privateapp.live.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.DateUtils;
import nl.talnotec.privateapp.core.SharableView;
import nl.talnotec.privateapp.core.SharableViewHolder;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.views.FarmView;
import nl.talnotec.privateapp.views.LivePanel;
import nl.talnotec.privateapp.views.PowerView;
import nl.talnotec.privateapp.views.RotorImageView;

/**
 * LiveCardFragment. The fragment including all the Panels on the "Live"-page
 */
public class LiveCardFragment extends Fragment implements SharableView {

    /**
     * One instance is kept in a static field until it is destroyed. Its viewHolder is reused
     * across onCreateView calls.
     */
    static LiveCardFragment fragment;
    /**
     * The park reference also serves as the marker that listeners are attached; both
     * setFirebaseEventListeners and removeFirebaseListeners test it for null.
     */
    DatabaseReference databaseRefPark;
    CustomValueEventListener valueEventListenerPark;
    DatabaseReference databaseRefTurbines;
    CustomValueEventListener valueEventListenerTurbines;

    public ViewHolder viewHolder;
    /**
     * Whether the scale is currently on screen; toggleScale flips it.
     */
    boolean scaleVisible = true;
    /**
     * Set by every toggle, so the delayed auto-hide does not undo a choice the user has made.
     */
    boolean hasBeenToggled = false;

    public LiveCardFragment() {
    }

    /**
     * Creates an instance only when none is kept; every other caller gets the same fragment
     * object.
     */
    public static LiveCardFragment getInstance() {
        if (fragment == null) {
            fragment = new LiveCardFragment();
        }

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        setFirebaseEventListeners();
        // Paired with the unregistering in onPause, so both receivers are active only while the
        // card is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("INTENT_CLICKED"));

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverAuth,
                new IntentFilter("INTENT_SIGNED_IN"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listeners also nulls both references, so the next onResume builds fresh
        // references and listeners.
        removeFirebaseListeners();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverAuth);
    }

    @Override
    public void onDestroy() {
        // A later getInstance makes a new card, so the destroyed screen's views are not reused.
        if (fragment == this) fragment = null;
        super.onDestroy();
    }

    /**
     * @param inflater           the layoutInflater for expanding the layout xml for this fragment
     * @param container          the container holding this fragment
     * @param savedInstanceState the previous state of this fragment, to be reapplied.
     * @return the inflated layout, used for making the getSharableView method easier
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewHolder == null) {
            DLog.v("LCF", "load layout xml");
            viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_livecard, container, false));
        } else {
            DLog.v("LCF", "not null");
        }
        DLog.v("LCF", "setFirebaseEventListeners");
        // Runs on every view creation, even when the holder is reused. It resets the scale to
        // visible and restarts the five-second hide timer.
        loadUI();
        return viewHolder.view;
    }

    /**
     * Sets up the scale of the powerView; called from onCreateView().
     */

    protected void loadUI() {
        scaleVisible = true;
        hasBeenToggled = false;
        showScaleForAWhile();
        viewHolder.scaleClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleScale();
            }
        });
    }

    /**
     * Small delay to show the user there is a scale next to the powerView
     */
    protected void showScaleForAWhile() {
        // The Handler posts to the looper of the calling thread. The check runs 5000 ms later and
        // reads the state as it is at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the user tapped within those five seconds, hasBeenToggled is true and the
                // scale stays as they left it.
                if (scaleVisible && !hasBeenToggled) {
                    toggleScale();
                }
            }
        }, 5000);
    }

    /**
     * Show or hide the scale. will do a little animation as well
     */
    protected void toggleScale() {
        hasBeenToggled = true;
        // X moves in units of the scale's own width. When visible it slides from 0 to -1, fully
        // off to the left; when hidden it slides from -1 back to 0. Y does not change.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, scaleVisible == true ? 0.0f : -1.0f,
                Animation.RELATIVE_TO_SELF, scaleVisible == true ? -1.0f : 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(300);
        // Keeps the end position after the 300 ms animation, because a view animation does not
        // move the view itself.
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        // Flipped only after the animation is built, so the directions above use the old state.
        scaleVisible = !scaleVisible;
        viewHolder.scaleHolder.startAnimation(translateAnimation);
    }

    /**
     * Add all the FirebaseListeners to its databases
     */
    protected void setFirebaseEventListeners() {
        // Runs only when no park reference exists, so repeated resumes without a pause do not add
        // duplicate listeners.
        if (databaseRefPark == null) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // One-shot auth listener: on its first callback it reads both nodes once more under
            // the current auth state, then removes itself.
            auth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    // The null checks cover a callback that arrives after removeFirebaseListeners
                    // has cleared the references.
                    if (databaseRefPark != null) {
                        databaseRefPark.addListenerForSingleValueEvent(valueEventListenerPark);
                    }
                    if (databaseRefTurbines != null) {
                        databaseRefTurbines.addListenerForSingleValueEvent(valueEventListenerTurbines);
                    }
                    firebaseAuth.removeAuthStateListener(this);
                }
            });

            databaseRefPark = FB.root().child("live-data/park");
            valueEventListenerPark = new CustomValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DLog.v("LCF", dataSnapshot.toString());

                    // Data without a parsable timestamp is dropped, and the panel keeps its old
                    // values.
                    if (dataSnapshot.hasChild("timestamp")) {
                        String timeStamp = dataSnapshot.child("timestamp").getValue(String.class);
                        Date timeStampDate = DateUtils.getFromString(timeStamp);
                        if(timeStampDate != null) {
                            Date now = new Date();

                            long current = now.getTime() - timeStampDate.getTime();
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(current);

                            // Passes the whole park snapshot to the live panel.
                            viewHolder.livePanel.setData(dataSnapshot);
                        }
                    }
                }
            };
            databaseRefPark.addValueEventListener(valueEventListenerPark);
        } else {
            DLog.v("LCF", "FirebaseEventListers were not null already");
        }
        // Checked on its own, but removeFirebaseListeners always clears this reference together
        // with the park reference.
        if (databaseRefTurbines == null) {
            databaseRefTurbines = FB.root().child("live-data/turbine-status");
            valueEventListenerTurbines = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ((FarmView) viewHolder.livePanel.findViewById(R.id.farmView)).setTurbineStatus(dataSnapshot);
                }
            };
            databaseRefTurbines.addValueEventListener(valueEventListenerTurbines);
        }
    }

    /**
     * Remove all the FirebaseListeners
     */
    protected void removeFirebaseListeners() {
        // The park check guards both removals, because the turbine reference is always set in the
        // same call that sets the park reference.
        if (databaseRefPark != null) {
            databaseRefPark.removeEventListener(valueEventListenerPark);
            databaseRefTurbines.removeEventListener(valueEventListenerTurbines);
            // Clearing both references makes setFirebaseEventListeners build new ones next time.
            databaseRefTurbines = null;
            databaseRefPark = null;
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            toggleScale();
        }
    };

    private BroadcastReceiver mMessageReceiverAuth = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reattaching after sign-in makes the reads run under the new auth state.
            removeFirebaseListeners();
            setFirebaseEventListeners();
        }
    };

    /**
     * @return The ViewHolder holding the view to be shared
     */
    @Override
    public SharableViewHolder getViewHolder() {
        // Null until the first onCreateView.
        return viewHolder;
    }

    /**
     * The viewHolder where all the views of the fragment_livecard layout are saved.
     */
    public class ViewHolder implements SharableViewHolder {
        public LinearLayout view;
        RotorImageView rotorImageView;
        private final LivePanel livePanel;
        PowerView powerView;
        LinearLayout scaleHolder;
        LinearLayout scaleClickArea;


        /**
         * The layout root must be a LinearLayout; rotorImageView is not assigned here.
         */
        public ViewHolder(View v) {
            this.view = (LinearLayout) v;
            livePanel = v.findViewById(R.id.livePanel);
            powerView = v.findViewById(R.id.powerView);
            scaleHolder = v.findViewById(R.id.scaleHolder);
            scaleClickArea = v.findViewById(R.id.scaleClickArea);


        }

        @Override
        public View getSharableView() {
            return view;
        }

    }
}
