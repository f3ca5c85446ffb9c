/*
 * Debug logging entry point whose v method discards its arguments, so calls produce no output.
 */
package nl.talnotec.privateapp.core;

public class DLog
{
    public static void v( String tag, Object object )
    {
    }
}
