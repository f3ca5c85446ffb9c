// Stand-in for Firebase Realtime Database: one in-memory JSON tree per application, loaded from the file that the
// system property firebase.database.json names, with members-only access, .info/connected and listeners on the main looper.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final Object UNSET = new Object();
    private static FirebaseDatabase instance;

    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private Object root = UNSET;
    private boolean connected;
    private boolean dispatchPosted;

    private static class Listener {
        final Query query;
        final Object callback;
        final boolean child;
        final boolean once;
        Object last = UNSET;
        final List<String> shownKeys = new ArrayList<>();
        final Map<String, Object> shownValues = new HashMap<>();

        Listener(Query query, Object callback, boolean child, boolean once) {
            this.query = query;
            this.callback = callback;
            this.child = child;
            this.once = once;
        }
    }

    /** A new application (as each Robolectric test makes) gets a fresh database, read again from the file. */
    public static synchronized FirebaseDatabase getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseDatabase(app);
        return instance;
    }

    private FirebaseDatabase(Application app) {
        this.app = app;
        connected = readConnected();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected = readConnected();
                dispatchLater();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        FirebaseAuth.getInstance().addAuthStateListener(auth -> dispatchLater());
    }

    /**
     * Does nothing here. In Firebase, this method turns on disk caching of data, and it throws a
     * DatabaseException if it is called after the instance has already been used.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    private boolean readConnected() {
        // Here .info/connected follows the device's active network, whereas Firebase reports
        // whether its connection to the database server is open.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private Object root() {
        if (root == UNSET) {
            root = null;
            String file = System.getProperty("firebase.database.json");
            if (file != null) {
                try {
                    String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                    root = Tree.toTree(Tree.fromJson(new JSONObject(json)));
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot read the database file " + file, e);
                }
            }
        }
        return root;
    }

    private Object node(String path) {
        String[] parts = Tree.split(path);
        if (parts.length > 0 && parts[0].equals(".info")) {
            return Tree.get(Collections.singletonMap("connected", connected), parts, 1);
        }
        return Tree.get(root(), parts, 0);
    }

    /** The value a query gives: the node, cut to its first n children in the query's order. */
    private Object result(Query query) {
        Object node = node(query.path);
        if (query.limit <= 0 || !(node instanceof Map)) return node;
        HashMap<String, Object> first = new HashMap<>();
        for (String key : Tree.sortedKeys(node, query.orderBy)) {
            if (first.size() < query.limit) first.put(key, Tree.cast(node).get(key));
        }
        return first;
    }

    /** Members-only rules: a signed-in user whose users/<uid> node exists. */
    private boolean isMember() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null && Tree.get(root(), new String[]{"users", user.getUid()}, 0) != null;
    }

    private boolean readable(String path) {
        return path.equals(".info") || path.startsWith(".info/") || isMember();
    }

    private static DatabaseError denied() {
        return new DatabaseError(DatabaseError.PERMISSION_DENIED, "Permission denied");
    }

    Task<Void> write(String path, Object value) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        // A refused write here never touches the tree, unlike Firebase, which applies a write
        // locally at once, fires listeners and reverts it if the server refuses. An accepted write
        // completes on the next main-looper turn even when not connected, where Firebase waits for
        // the server to confirm.
        if (path.startsWith(".info") || !isMember()) {
            main.post(() -> done.setException(denied().toException()));
        } else {
            root = Tree.put(root(), Tree.split(path), 0, value);
            dispatchLater();
            main.post(() -> done.setResult(null));
        }
        return done.getTask();
    }

    void listen(Query query, Object callback, boolean child, boolean once) {
        listeners.add(new Listener(query, callback, child, once));
        dispatchLater();
    }

    void unlisten(Query query, Object callback, boolean child) {
        listeners.removeIf(l -> l.callback == callback && l.child == child && l.query.sameAs(query));
    }

    private void dispatchLater() {
        if (!dispatchPosted) {
            dispatchPosted = true;
            main.post(this::dispatch);
        }
    }

    /** Tells every listener whose value changed since it last heard (child events before value events). */
    private void dispatch() {
        dispatchPosted = false;
        List<Listener> all = new ArrayList<>(listeners);
        for (boolean childPass : new boolean[]{true, false}) {
            for (Listener l : all) {
                if (l.child != childPass || !listeners.contains(l)) continue;
                if (!readable(l.query.path)) {
                    listeners.remove(l);
                    if (l.child) ((ChildEventListener) l.callback).onCancelled(denied());
                    else ((ValueEventListener) l.callback).onCancelled(denied());
                } else if (l.child) {
                    dispatchChildren(l, result(l.query));
                } else {
                    Object node = result(l.query);
                    if (Objects.equals(l.last, node)) continue;
                    l.last = node;
                    if (l.once) listeners.remove(l);
                    ((ValueEventListener) l.callback).onDataChange(new DataSnapshot(l.query.path, node, l.query.orderBy));
                }
            }
        }
    }

    /** Removed, then added/changed/moved in the query's order, each with the key of the child before it. */
    private void dispatchChildren(Listener l, Object node) {
        ChildEventListener callback = (ChildEventListener) l.callback;
        Map<String, Object> now = node instanceof Map ? Tree.cast(node) : Collections.emptyMap();
        for (String key : new ArrayList<>(l.shownKeys)) {
            if (!now.containsKey(key)) {
                l.shownKeys.remove(key);
                callback.onChildRemoved(new DataSnapshot(Tree.join(l.query.path, key), l.shownValues.remove(key), null));
            }
        }
        List<String> keys = Tree.sortedKeys(node, l.query.orderBy);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String previous = i == 0 ? null : keys.get(i - 1);
            Object value = now.get(key);
            DataSnapshot snapshot = new DataSnapshot(Tree.join(l.query.path, key), value, null);
            if (!l.shownKeys.contains(key)) {
                l.shownKeys.add(i, key);
                l.shownValues.put(key, value);
                callback.onChildAdded(snapshot, previous);
                continue;
            }
            if (!value.equals(l.shownValues.put(key, value))) callback.onChildChanged(snapshot, previous);
            if (l.shownKeys.indexOf(key) != i) {
                l.shownKeys.remove(key);
                l.shownKeys.add(i, key);
                callback.onChildMoved(snapshot, previous);
            }
        }
    }
}
