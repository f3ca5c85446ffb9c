/*
 * Holds the Firebase Realtime Database root reference and the connection state in static fields.
 * root() configures the database through FB.config and caches the reference, building it again
 * while no user is signed in. config runs once and subscribes to ".info/connected". Each change
 * updates isOnline, sends the INTENT_FB_DID_GO_ONLINE local broadcast, and schedules a delivery to
 * the registered buffered listeners. Going online is delivered at once; going offline is delayed,
 * and any pending delivery is cancelled first.
 */
package nl.talnotec.privateapp.firebase;

import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.Pref;

public class BaseFB {

    private static DatabaseReference base;
    private static boolean configured;
    private static boolean isOnline;
    /**
     * Keyed by string, so registering again under the same key replaces the earlier listener
     * instead of adding a second one.
     */
    private static HashMap<String, BufferedConnectionListener> connectionListeners = new HashMap<>();
    private static Runnable offlineRunnable;
    /**
     * A no-argument Handler binds to the looper of the thread that first loads this class, so
     * delayed deliveries run on that thread.
     */
    private static Handler offlineHandler = new Handler();

    public static final String INTENT_FB_DID_GO_ONLINE = "INTENT_FB_DID_GO_ONLINE";


    public static DatabaseReference root() {
        // With no signed-in user this branch runs on every call, but config does its work only
        // once.
        if (base==null || FirebaseAuth.getInstance().getCurrentUser()==null) {
            FB.config();
            base = FirebaseDatabase.getInstance().getReference();
        }
        return base;
    }

    public static DatabaseReference get(String node) {
        return root().child(node);
    }

    /**
     *    Configures the database once and listens for connection changes.
     *    Offline changes are passed to the listeners after a delay.
     */

    protected static void config() {
        if (!configured) {
            configured = true;
            // Persistence is set here, before the nested root() call first gets a reference.
            FirebaseDatabase.getInstance().setPersistenceEnabled(false);
            final DatabaseReference connectedRef = FB.root().child(".info/connected");
            connectedRef.addValueEventListener(new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    isOnline = dataSnapshot.getValue(Boolean.class);
                    DLog.v("FBonline", isOnline?"online":"offline");
                    LocalBroadcastManager.getInstance(Application.context)
                            .sendBroadcast(new Intent(INTENT_FB_DID_GO_ONLINE));

                    if (offlineRunnable!=null) {
                        DLog.v("FBonline", "cancel previous -> "+(!isOnline?"offline":"online"));
                        offlineHandler.removeCallbacks(offlineRunnable);
                    }

                    offlineRunnable = new Runnable() {
                        @Override
                        public void run() {
                            for (BufferedConnectionListener listener : connectionListeners.values()) {
                                listener.onConnectionChanged(isOnline);
                            }
                        }
                    };
                    // Example: offline at 0 s schedules delivery for 4 s; back online at 2 s
                    // cancels it, so listeners only ever hear online.
                    offlineHandler.postDelayed(offlineRunnable, isOnline ? 0 : 4000);
                }

            });
        }
    }

    public static boolean isOnline() {
        return isOnline;
    }

    public static void setLastSynced() {
        // The timestamp is recorded only while connected.
        if (isOnline) {
            Pref.save("last-synced", System.currentTimeMillis());
        }
    }

    public static abstract class FirebaseAuthListener {
        abstract public void onAuthChange(boolean isLoggedIn);
    }

    public static abstract class BufferedConnectionListener {
        abstract public void onConnectionChanged(boolean isOnline);

    }

    public static void addBufferedConnectionListener(String key, BufferedConnectionListener bufferedConnectionListener) {
        connectionListeners.put(key, bufferedConnectionListener);
    }
}
