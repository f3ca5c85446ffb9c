/*
 * Logs Firebase Analytics events and creates the analytics instance on first use. The varargs
 * overload builds a bundle from alternating key and value strings, then calls the Bundle overload.
 */
package nl.talnotec.privateapp.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import nl.talnotec.privateapp.core.Application;

public class FBLog {

    protected static FirebaseAnalytics firebaseAnalytics;

    public static final String SOURCE = "source";
    public static final String SOURCE_WALL = "wall";
    public static final String SOURCE_FAQS = "faqs";
    public static final String SOURCE_NEWS = "news";
    public static final String SOURCE_NOTIFICATION = "notification";


    public static void e(String event, Bundle bundle) {
        if (firebaseAnalytics==null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(Application.context);
        }
        firebaseAnalytics.logEvent(event, bundle);
    }

    public static void e(String event, String... keys) {
        Bundle bundle = new Bundle();
        // With an odd count no pairs are added, but the event is still logged with an empty
        // bundle.
        if (keys.length%2==0) {
            for (int i=0; i<keys.length; i +=2) {
                // A pair whose key or value is null or empty is skipped.
                if (!empty(keys[i], keys[i+1])) {
                    bundle.putString(keys[i], cropToLength(36, keys[i + 1]));
                }
            }
        }
        FBLog.e(event, bundle);
    }

    protected static String cropToLength(int length, String value) {
        // Example: a 40-character value returns its first 36 characters; a 36-character value
        // reaches substring and comes back whole.
        if (value.length()<length) return value;
        return value.substring(0, length);
    }

    protected static boolean empty(String key, String value) {
        return key == null || value == null || key.equals("") || value.equals("");
    }

}
