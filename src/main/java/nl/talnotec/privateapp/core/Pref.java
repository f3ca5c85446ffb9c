/*
 * Static access to the app's default shared preferences, read through the application context.
 */
package nl.talnotec.privateapp.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Pref
{
    public static SharedPreferences get()
    {
        return PreferenceManager.getDefaultSharedPreferences( Application.context );
    }

    /**
     * Missing keys read as false.
     */
    public static boolean is( String key )
    {
        return get().getBoolean( key, false );
    }

    /**
     * commit writes synchronously, so the value is stored before the method returns; its success
     * result is discarded.
     */
    public static void save( String key, String value )
    {
        get().edit().putString( key, value ).commit();
    }

    public static void save( String key, boolean value )
    {
        get().edit().putBoolean( key, value ).commit();
    }

    public static void save( String key, long value )
    {
        get().edit().putLong( key, value ).commit();
    }
}
