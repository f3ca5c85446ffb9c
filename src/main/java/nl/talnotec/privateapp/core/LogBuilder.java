/*
 * Fluent builder for log entries. get returns a fresh builder, the setters fill optional fields
 * and return it, and send writes one record under the logs node of the database. Each record also
 * carries a readable and a negated timestamp, the user id, the stored device id and a fixed client
 * source.
 */
package nl.talnotec.privateapp.core;

import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import nl.talnotec.privateapp.firebase.FB;

public class LogBuilder
{
    String level;
    String action;
    String result;
    String error;

    public LogBuilder setAction( String action )
    {
        this.action = action;
        return this;
    }

    public LogBuilder setLevel( Level level )
    {
        // Stores the lowercase text from Level.toString, such as "warning"; a level that is never
        // set is written as null.
        this.level = level.toString();
        return this;
    }

    public LogBuilder setResult( String result )
    {
        this.result = result;
        return this;
    }

    public LogBuilder setError( String errorString )
    {
        this.error = errorString;
        return this;
    }

    public void send()
    {
        HashMap<String, Object> log = new HashMap<>();

        log.put( "action", action );
        log.put( "level", level );
        log.put( "result", result );

        // add timestamps
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss Z" );
        // No locale is given, so day and month names follow the device's default locale.
        String createdAtString = simpleDateFormat.format( Calendar.getInstance().getTime() );

        log.put( "createdAt", createdAtString );

        // negated timestamp, used for sorting
        log.put( "createdAtI", -( Calendar.getInstance().getTimeInMillis() ) );

        // send must only run while a user is signed in, since getCurrentUser returns null
        // otherwise and getUid would then be called on null.
        log.put( "user", FirebaseAuth.getInstance().getCurrentUser().getUid() );
        log.put( "device", Pref.get().getString( "uuid", "" ) );
        log.put( "source", "client" );

        // The error key is added only when set, while action, level and result are written even
        // when null.
        if ( error != null )
        {
            log.put( "error", error );
        }

        // push creates a new child with a unique time-ordered key, so entries never overwrite each
        // other.
        FB.get( "logs" ).push().setValue( log );

        DLog.v( "LogBuilder", log.toString() );
    }

    public static LogBuilder get()
    {
        return new LogBuilder();
    }

    public enum Level
    {
        WARNING( "warning" ),
        ERROR( "error" );

        private final String value;

        Level( String s )
        {
            value = s;
        }

        @Override
        public String toString()
        {
            return this.value;
        }
    }
}
