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
     * Kept only in memory as "key:iv" and set back to null by clearAESkey.
     */
    protected static String AESkey;

    /**
     * Returns [key, iv], or null when unset. Neither part may contain ':', or the split returns
     * more than two elements.
     */
    public static String[] getAESKeyAndIv()
    {
        if ( AESkey == null )
            return null;

        // must be format KEY:IV
        return AESkey.split( ":" );
    }

    public static void setAESkey( String newAESKey, String newAESSaltIV )
    {
        DLog.v( "AESKey", "Application stored in RAM" );
        AESkey = newAESKey + ":" + newAESSaltIV;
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
