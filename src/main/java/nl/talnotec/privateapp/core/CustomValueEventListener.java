/*
 * Base for Firebase value listeners that fixes how cancellation is handled. Subclasses supply
 * onDataChange. A permission-denied cancellation signs the user out and restarts the app at the
 * sign-in screen. A static timestamp shared by every listener limits the sign-out log entry to one
 * per second when several listeners are cancelled together.
 */
package nl.talnotec.privateapp.core;

import android.content.Intent;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;

import nl.talnotec.privateapp.activities.SignInActivity;

public abstract class CustomValueEventListener implements ValueEventListener
{
    /**
     * Epoch milliseconds of the last logged denial; the starting zero lets the first denial be
     * logged.
     */
    public static long lastLoggedPermissionDenied = 0;

    /**
     * Any cancellation code other than PERMISSION_DENIED is ignored.
     */
    @Override
    public final void onCancelled( DatabaseError databaseError )
    {
        // do not remove final, because we want the final behaviour to happen for all derived classes

        if ( databaseError.getCode() == DatabaseError.PERMISSION_DENIED )
        {
            // Example: denials at 5000 and 5600 ms produce only one log entry, but both still sign
            // out and redirect below.
            if ( ( Calendar.getInstance().getTimeInMillis() - lastLoggedPermissionDenied > 1000 ) )
            {
                lastLoggedPermissionDenied = Calendar.getInstance().getTimeInMillis();
                LogBuilder.get().setAction( "sign-out" ).setResult( "permission-denied" ).send();
            }

            AuthUtility.setStatusSignedOut();

            // go to signin
            Intent intent = new Intent( Application.context, SignInActivity.class );
            intent.putExtra( SignInActivity.INTENT_REASON, SignInActivity.INTENT_PERMISSION_DENIED );
            // NEW_TASK is required when starting from the application context, and CLEAR_TASK
            // drops the existing activities so Back does not return to the screens that were open.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            Application.context.startActivity( intent );
        }
    }
}
