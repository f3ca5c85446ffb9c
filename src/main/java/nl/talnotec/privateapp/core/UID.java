package nl.talnotec.privateapp.core;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class UID {

    /**
     * The signed-in user's id, or null when nobody is signed in.
     */
    public static String get() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }
}
