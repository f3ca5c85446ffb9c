/*
 * Fetches the Google Play advertising ID on a background thread and caches it in preferences under
 * "uuid", then saves the "has-advertising-id" flag once the fetch attempt finishes. Later calls
 * see the flag and skip the fetch. An optional listener is called once the flag is saved, or at
 * once if it was already set. get and isAvailable only read these cached values.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class UUID {

    public static void ensureAdvertisementID(Context c) {
        ensureAdvertisementID(c, null);
    }

    public static void ensureAdvertisementID(final Context c, final UUID.UUIDListener uuidListener) {
        // The flag, not the stored id, decides whether to fetch, so a finished attempt is never
        // repeated.
        if (!Pref.is("has-advertising-id")) {
            new AsyncTask<Void, Void, String>() {
                protected String doInBackground(Void... params) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c);
                    }
                    catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    }
                    // If the lookup threw, adInfo is still null, so getId raises
                    // NullPointerException and null is returned as the id.
                    try {
                        return adInfo.getId();
                    } catch (NullPointerException e) {
                    }
                    return null;
                }

                // Stores the advertising id and notifies the listener.
                protected void onPostExecute(String uuid) {
                    // Runs on the main thread after doInBackground, so saving and the listener
                    // call happen there.
                    DLog.v("SIA UUID", uuid);
                    Pref.save("uuid", uuid);
                    Pref.save("has-advertising-id", true);
                    if (uuidListener!=null) {
                        uuidListener.hasUUID();
                    }
                }
            }.execute();
        } else {
            // With the flag already set, the listener runs synchronously on the caller's thread.
            if (uuidListener!=null) {
                uuidListener.hasUUID();
            }
        }
    }

    /**
     * False until a first fetch attempt has finished.
     */
    public static boolean isAvailable() {
        return Pref.get().getBoolean("has-advertising-id", false);
    }

    public static String get() {
        return Pref.get().getString("uuid", null);
    }

    public interface UUIDListener {
        public void hasUUID();
    }
}
