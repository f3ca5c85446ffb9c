/*
 * Holds one Settings instance, created on the first getInstance call, whose constructor attaches a
 * listener to the "settings" data. On every change, the wall list is stored in memory and saved,
 * comma-joined, under "settings/wall" in Pref. indexToSplitWall is updated, and then the
 * subclass's parseDataSnapshot gets the whole snapshot. Until the first load arrives, getWall
 * rebuilds the list from the saved string.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Arrays;

import nl.talnotec.privateapp.firebase.FB;

public abstract class BaseSettings {
    ArrayList<String> wall;
    int indexToSplitWall = -1;

    private static Settings baseSettings;

    private CustomValueEventListener listener;

    /**
     * The context is not used. getInstance ignores the context on every call after the first.
     */
    BaseSettings(Context context) {
        init();
    }

    public static Settings getInstance(Context context) {
        if (baseSettings == null) {
            baseSettings = new Settings(context);
        }

        return baseSettings;
    }

    protected void init() {
        final BaseSettings _settings = this;
        // A persistent listener that runs on every change under "settings". Each reload() replaces
        // the previous listener.
        if (listener != null) FB.get("settings").removeEventListener(listener);
        FB.get("settings").addValueEventListener(listener = new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("wall")) {
                    DLog.v("BS", "loaded!" + dataSnapshot.child("wall").getValue().getClass().getName());
                    // Firebase returns a list value as an ArrayList, so the unchecked cast holds
                    // when "wall" is stored as a list.
                    ArrayList<String> wall = (ArrayList<String>) dataSnapshot.child("wall").getValue();
                    // Entries are joined with commas, and getWall splits on commas. An entry that
                    // contains a comma therefore comes back as two entries. For example, ["a",
                    // "b"] is saved as "a,b".
                    Pref.save("settings/wall", TextUtils.join(",", wall));
                    _settings.wall = wall;

                    // Read only when "wall" is present, so a snapshot without a wall leaves the
                    // index unchanged.
                    if (dataSnapshot.hasChild("indexToSplitWall")) {
                        _settings.indexToSplitWall = dataSnapshot.child("indexToSplitWall").getValue(Integer.class);
                    }
                }

                _settings.parseDataSnapshot(dataSnapshot);
            }
        });
    }

    public void reload() {
        init();
    }

    public ArrayList<String> getWall() {
        DLog.v("Settings", "wall: " + Pref.get().getString("settings/wall", "noghting"));
        // Restores the list only while nothing has loaded. An empty saved string splits into one
        // empty entry.
        if (wall == null && Pref.get().getString("settings/wall", null) != null) {
            wall = new ArrayList<>(Arrays.asList(Pref.get().getString("settings/wall", "").split(",")));
        }

        return wall;
    }

    public int getIndexToSplitWall() {
        // -1 means no value has loaded, and 1 is returned as the default.
        return indexToSplitWall == -1 ? 1 : indexToSplitWall;
    }

    protected abstract void parseDataSnapshot(DataSnapshot dataSnapshot);
}
