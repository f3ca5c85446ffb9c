// Stand-in for Firebase Auth: custom-token sign-in whose user is kept in the application's SharedPreferences
// file "firebase-auth-stand-in" (so it outlives a restart); tasks and auth state listeners run on the main looper.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser user;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** A new application (as each Robolectric test makes) gets a new instance, reading the kept user again. */
    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    private FirebaseAuth(Application app) {
        this.app = app;
        String token = prefs().getString("token", null);
        user = token == null ? null : new FirebaseUser(token);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("firebase-auth-stand-in", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    /** Tokens from the backend stand-in are "<uid>.<anything>"; anything else is refused. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        TaskCompletionSource<AuthResult> done = new TaskCompletionSource<>();
        main.post(() -> {
            if (token == null || token.indexOf('.') <= 0) {
                done.setException(new FirebaseException("The custom token format is incorrect."));
                return;
            }
            final FirebaseUser signedIn = new FirebaseUser(token);
            setUser(signedIn, token);
            done.setResult(() -> signedIn);
        });
        return done.getTask();
    }

    public void signOut() {
        setUser(null, null);
    }

    private void setUser(FirebaseUser newUser, String token) {
        user = newUser;
        prefs().edit().putString("token", token).apply();
        for (AuthStateListener listener : new ArrayList<>(listeners)) tell(listener);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void tell(AuthStateListener listener) {
        main.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }
}
