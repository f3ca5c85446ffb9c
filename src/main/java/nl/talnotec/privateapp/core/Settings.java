/*
 * Adds one remote setting to the base settings: the address of a weather image, read from the
 * windytv child of the settings snapshot, with a fixed fallback.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

import nl.talnotec.privateapp.firebase.FB;

public class Settings extends BaseSettings
{
    String windyTVUrl;

    Settings( Context context )
    {
        super( context );
    }

    @Override
    protected void init()
    {
        // The base init runs only for a signed-in user with the advertising-id flag stored;
        // otherwise init does nothing.
        if ( AuthUtility.isSignedIn() && Pref.is( "has-advertising-id" ) )
        {
            super.init();
        }
    }

    @Override
    public int getIndexToSplitWall()
    {
        // Shifts the base split index by one; for example a base index of 3 becomes 4.
        return super.getIndexToSplitWall() + 1;
    }

    @Override
    protected void parseDataSnapshot( DataSnapshot dataSnapshot )
    {
        // This override reads only windytv; a snapshot without it keeps the earlier value.
        if ( dataSnapshot.hasChild( "windytv" ) )
        {
            windyTVUrl = dataSnapshot.child( "windytv" ).getValue( String.class );
        }
    }

    public String getWindyTVUrl()
    {
        if ( windyTVUrl == null || windyTVUrl.contains( ".." ) )
        {
            return "https://backend.company.example/windytv.jpg";
        }
        else
        {
            return windyTVUrl;
        }
    }
}
