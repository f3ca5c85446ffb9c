/*
 * Shows the signed-in user's previous sign-in time and device on the main screen, read from the
 * database path users/<uid>/previous-signed-in. onCreate attaches a value listener to that path.
 * On each update the listener builds a line of text, shows it in the lastSignIn view, fades it out
 * after a few seconds and then removes it from the layout. onDestroy detaches the same listener
 * from the same query.
 */
package nl.talnotec.privateapp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.firebase.FB;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/*
 * Main screen
 */

public class MainActivity extends GeminiMainActivity {
    /**
     * The query and listener are kept in fields so onDestroy can remove exactly the listener that
     * showLastSignedIn attached.
     */
    private Query lastSignedInRef;
    private ValueEventListener lastSignedInValueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLastSignedIn();
    }

    private void showLastSignedIn() {
        lastSignedInValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The label is only touched when at least one of the two children exists, so an
                // empty or missing record leaves it as it was.
                if (snapshot.hasChild("date") || snapshot.hasChild("device")) {
                    String lastSignedin = getString(R.string.lastSignIn) + ": ";
                    DateTime dt = null;
                    if (snapshot.hasChild("date")) {
                        try {
                            // The stored date is expected as a day name, two-digit day, month
                            // name, four-digit year, time with seconds and a numeric zone offset;
                            // English names are tried first and a failure drops to the Dutch
                            // attempt below.
                            DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z").withLocale(Locale.US);
                            dt = fmt.parseDateTime(snapshot.child("date").getValue(String.class));
                        } catch (Exception e) {
                            // fall back to Dutch day and month names
                            try {
                                DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z").withLocale(new Locale("nl", "NL"));
                                dt = fmt.parseDateTime(snapshot.child("date").getValue(String.class));
                            } catch (Exception e2) {

                            }
                        }
                        // If both parses fail, dt stays null and the text keeps only the prefix,
                        // plus the device when present.
                        if (dt != null) {
                            // The parsed instant is printed in the device's default time zone,
                            // without seconds.
                            DateTimeFormatter fmtOut = DateTimeFormat.forPattern("E d MMM Y HH:mm").withZone(DateTimeZone.getDefault());
                            lastSignedin += fmtOut.print(dt);
                        }
                    }
                    if (snapshot.hasChild("device")) {
                        // With both children present the text becomes the prefix, a colon, the
                        // formatted date and the device name in parentheses.
                        lastSignedin += " (" + snapshot.child("device").getValue(String.class) + ")";
                    }
                    // The lastSignIn view may be absent from the layout, so nothing is shown then.
                    if (viewHolder.lastSignIn != null) {
                        viewHolder.lastSignIn.setText(lastSignedin);
                        viewHolder.lastSignIn.setVisibility(View.VISIBLE);

                        // The label stays fully visible for 5000 ms, fades to transparent over 300
                        // ms, and is then removed from the layout in onAnimationEnd.
                        AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
                        fadeAnimation.setStartOffset(5000);
                        fadeAnimation.setDuration(300);
                        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                viewHolder.lastSignIn.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        viewHolder.lastSignIn.startAnimation(fadeAnimation);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // A user must be signed in when this runs, because the uid of the current user is read
        // directly to build the path.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        lastSignedInRef = FB.get("users/" + uid + "/previous-signed-in");
        // A value listener is called with the current data and again on every change, so each
        // update shows the label and starts the fade again.
        lastSignedInRef.addValueEventListener(lastSignedInValueEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops updates from reaching a destroyed activity.
        if (lastSignedInRef != null && lastSignedInValueEventListener != null) {
            lastSignedInRef.removeEventListener(lastSignedInValueEventListener);
        }
    }
}
