/*
 * Holds one history record: production, projected production, wind speed and projected wind speed,
 * each as an index-to-value map, plus the calculated totals for CO2, households and production.
 * The static parse checks the type of the snapshot's value. A String is decrypted with CryptoUtils
 * and read as JSON by processJSON, and any other value is read field by field by
 * processDataSnapshot. The instance parse overloads ignore their extra snapshots and return a new
 * object from the static parse, so they never fill this one. getData and getProjectedData choose
 * the wind series for TYPE_WINDSPEED and the production series for any other index.
 */
package nl.talnotec.privateapp.core;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.GenericTypeIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder;

public abstract class BaseHistoryData
{
    /**
     * Keys are series indexes and values are readings. A map stays null if processJSON finds no
     * key for it.
     */
    public HashMap<Integer, Float> production;
    public HashMap<Integer, Float> projectedProduction;
    public HashMap<Integer, Float> windspeed;
    public HashMap<Integer, Float> projectedWindspeed;

    public long totalProduction;
    public float co2;
    public long households;
    /**
     * Starts at 0 and changes only through setConfirmedProductionCount; no parse path sets it.
     */
    public int confirmedProductionCount = 0;

    public HistoryData parse(DataSnapshot dataSnapshot, DataSnapshot dataSnapshotOldData, DataSnapshot dataSnapshotPredictions){
        return parse(dataSnapshot);
    }

    public HistoryData parse(DataSnapshot dataSnapshot, DataSnapshot dataSnapshotOldData){
        return parse(dataSnapshot);
    }

    public static HistoryData parse(DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() == null) return null;

        // Firebase gives a String, number, Boolean, Map or List, and only the String case is
        // treated as encrypted JSON.
        boolean dataIsEncrypted = dataSnapshot.getValue().getClass() == String.class;

        HistoryData historyData = new HistoryData();

        if (dataIsEncrypted) {
            try {
                String data = new CryptoUtils().decrypt(dataSnapshot.getValue(String.class));

                // When decryption fails, the method still returns a HistoryData, with null maps
                // and zero totals, rather than null.
                if (data != null) {
                    JSONObject dataAsJSON = new JSONObject(data);
                    DLog.v("HD", dataAsJSON);
                    historyData.processJSON(dataAsJSON);
                }
            } catch (JSONException e) {
                // Some error, better return nothing.
                return null;
            }
        } else {
            historyData.processDataSnapshot(dataSnapshot);
        }

        return historyData;
    }

    /**
     * Keys that are absent leave their fields unchanged, so a map stays null and a total stays 0.
     */
    protected void processJSON(JSONObject dataAsJSON) throws JSONException {
        if (dataAsJSON.has("energy-produced")) {
            production = parseHashmap(dataAsJSON.getJSONObject("energy-produced"));
        }

        if (dataAsJSON.has("projected-values")) {
            projectedProduction = parseHashmap(dataAsJSON.getJSONObject("projected-values"));
        }

        if (dataAsJSON.has("windspeed")) {
            windspeed = parseHashmap(dataAsJSON.getJSONObject("windspeed"));
        }

        if (dataAsJSON.has("windspeed-projected-values")) {
            projectedWindspeed = parseHashmap(dataAsJSON.getJSONObject("windspeed-projected-values"));
        }

        if (dataAsJSON.has("calculated-values")) {
            JSONObject CV = dataAsJSON.getJSONObject("calculated-values");

            if (CV.has("co2")) {
                // Kept with its fraction, as the snapshot path keeps it as a Float.
                co2 = (float) CV.getDouble("co2");
            }

            if (CV.has("households")) {
                // getInt is widened to long here, while the snapshot path reads households as a
                // Long.
                households = CV.getInt("households");
            }

            if (CV.has("production")) {
                totalProduction = CV.getLong("production");
            }

            // production2 is a fallback that is read only when production is absent or 0. For
            // example, production 0 with production2 1500 gives totalProduction 1500.
            if (totalProduction == 0 && CV.has("production2")) {
                totalProduction = CV.getLong("production2");
            }
        }
    }

    /**
     * DataSnapshot.child returns an empty snapshot for a missing key, and parseHashmap turns that
     * into an empty map. On this path an absent series is therefore an empty map, not null.
     * projectedWindspeed is not read here, so it stays null.
     */
    public void processDataSnapshot(DataSnapshot dataSnapshot) {
        Log.v("HD", "Meh");
        if (dataSnapshot.child("energy-produced") != null) {
            production = parseHashmap(dataSnapshot.child("energy-produced"));
        }

        if (dataSnapshot.child("projected-values") != null) {
            projectedProduction = parseHashmap(dataSnapshot.child("projected-values"));
        }

        if (dataSnapshot.child("windspeed") != null) {
            windspeed = parseHashmap(dataSnapshot.child("windspeed"));
        }

        DataSnapshot CVSnapshot = dataSnapshot.child("calculated-values");
        if (CVSnapshot != null) {
            if (CVSnapshot.hasChild("co2")) {
                co2 = CVSnapshot.child("co2").getValue(Float.class);
            }

            if (CVSnapshot.hasChild("households")) {
                households = CVSnapshot.child("households").getValue(Long.class);
            }

            if (CVSnapshot.hasChild("production")) {
                totalProduction = CVSnapshot.child("production").getValue(Long.class);
            }

            if (totalProduction == 0 && CVSnapshot.hasChild("production2")) {
                totalProduction = CVSnapshot.child("production2").getValue(Long.class);
            }
        }
    }

    /**
     * Object keys are parsed as integer indexes. For example, {"3": 12.5} gives 3 mapped to 12.5f.
     * A value that getDouble cannot read is skipped.
     */
    protected static HashMap<Integer, Float> parseHashmap(JSONObject dataAsJSON) {
        HashMap<Integer, Float> series = new HashMap<>();

        Iterator<String> keysJSON = dataAsJSON.keys();
        while(keysJSON.hasNext()) {
            String kJSON = keysJSON.next();
            try {
                series.put(Integer.parseInt(kJSON), (float) dataAsJSON.getDouble(kJSON));
            } catch (JSONException e) {}
        }

        return series;
    }

    /**
     * Firebase returns a list when keys are mostly sequential integers and a map otherwise. Both
     * become index to value. Gaps in a list come back as null values and are left out.
     */
    public static HashMap<Integer, Float> parseHashmap(DataSnapshot dataSnapshot) {
        HashMap<Integer, Float> series = new HashMap<>();

        if (dataSnapshot == null || dataSnapshot.getValue() == null) return series;

        // Compares the exact class, so only the HashMap that Firebase builds for keyed children
        // takes this branch; a List takes the other.
        if (dataSnapshot.getValue().getClass() == HashMap.class) {
            GenericTypeIndicator<HashMap<String, Float>> t = new GenericTypeIndicator<HashMap<String, Float>>() {};
            HashMap<String, Float> data = dataSnapshot.getValue(t);

            Iterator<Map.Entry<String, Float>> itera = data.entrySet().iterator();
            while(itera.hasNext()) {
                Map.Entry<String, Float> entry = itera.next();
                DLog.v("HD", entry.toString());
                series.put(Integer.parseInt(entry.getKey()), entry.getValue());
                // Each entry is removed from the map Firebase returned once it has been copied, so
                // that map ends up empty.
                itera.remove();
            }
        } else {
            ArrayList<Float> data = dataSnapshot.getValue(new GenericTypeIndicator<ArrayList<Float>>() {});
            // Each position is used as the key. For example, [null, 4.0, null, 7.5] gives {1: 4.0,
            // 3: 7.5}.
            for(int i=0;i<data.size();i++) {
                if (data.get(i) != null) series.put(i, data.get(i));
            }
        }

        return series;
    }

    public HashMap<Integer, Float> getData(int dataIndex) {
        switch (dataIndex) {
            case BaseFirebaseChartBuilder.TYPE_WINDSPEED: return windspeed;
        }

        return production;
    }

    /**
     * Same selection as getData. On the snapshot path the wind case gives null, because
     * projectedWindspeed is set only from JSON.
     */
    public HashMap<Integer, Float> getProjectedData(int dataIndex) {
        switch (dataIndex) {
            case BaseFirebaseChartBuilder.TYPE_WINDSPEED: return projectedWindspeed;
        }

        return projectedProduction;
    }

    public int getConfirmedProductionCount() {
        return confirmedProductionCount;
    }

    public void setConfirmedProductionCount(int confirmedProductionCount) {
        this.confirmedProductionCount = confirmedProductionCount;
    }

    public String toString() {
        // Example: co2 1.5, 3 households, production 200 and entries 0=1.0 and 1=2.0 give "{co2:
        // 1.5, hh: 3, tP: 200, nP(2) 0=1.0, 1=2.0, }". Entries appear in HashMap iteration order.
        String res = "co2: " + co2 + ", hh: " + households + ", tP: " + totalProduction + ", nP";

        if (production == null) {
            res += "(0)";
        } else {
            res += "(" + production.size() + ") ";
            DLog.v("HD", "" + production.size());
            Iterator<Map.Entry<Integer, Float>> itera = production.entrySet().iterator();
            while(itera.hasNext()) {
                Map.Entry<Integer, Float> entry = itera.next();
                res += entry.toString() + ", ";
            }
        }

        return "{" + res + "}";
    }
}
