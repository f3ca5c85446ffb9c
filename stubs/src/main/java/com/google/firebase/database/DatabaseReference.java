// Stand-in for Firebase Realtime Database: a location in the tree that can be read, written and pushed to.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(String path) {
        super(String.join("/", Tree.split(path)), null, 0);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(path + "/" + childPath);
    }

    /**
     * A new child with a 20-character key: 8 characters of time, then 12 random ones that count up
     * when two keys share a millisecond, so keys sort in the order they were made.
     */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (lastRandom) {
            long now = System.currentTimeMillis();
            if (now != lastPushTime) {
                for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
            } else {
                int i = 11;
                for (; i >= 0 && lastRandom[i] == 63; i--) lastRandom[i] = 0;
                if (i >= 0) lastRandom[i]++;
            }
            lastPushTime = now;
            for (int i = 7; i >= 0; i--, now >>>= 6) key.insert(0, PUSH_CHARS.charAt((int) (now % 64)));
            for (int r : lastRandom) key.append(PUSH_CHARS.charAt(r));
        }
        return child(key.toString());
    }

    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.getInstance().write(path, Tree.toTree(value));
    }
}
