package nl.talnotec.privateapp.core;

public class GeminiApplication extends BaseApplication
{
    public static String LMW_WEBSITE   = "http://company.example/?source=app";
    public static String SERVER_ADDRESS = "https://backend.company.example";

    @Override
    public void onCreate()
    {
        super.onCreate();

        DLog.v( "App", "rotation onCreate!" );
    }

    /**
     * Kept only in memory as "iv:key" and set back to null by clearAESkey.
     */
    protected static String AESkey;

    /**
     * Returns [iv, key], or null when unset. Neither part may contain ':', or the split returns
     * more than two elements.
     */
    public static String[] getAESKeyAndIv()
    {
        if ( AESkey == null )
            return null;

        // must be format IV:KEY
        return AESkey.split( ":" );
    }

    public static void setAESkey( String newAESSaltIV, String newAESKey )
    {
        DLog.v( "AESKey", "Application stored in RAM" );
        AESkey = newAESSaltIV + ":" + newAESKey;
    }

    public static void clearAESkey()
    {
        DLog.v( "AESKey", "Application cleared" );
        AESkey = null;
    }

    /**
     * This build always reports true.
     */
    public static boolean isPrivateVersion()
    {
        return true;
    }
}
