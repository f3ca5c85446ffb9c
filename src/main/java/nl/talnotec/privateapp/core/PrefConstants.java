package nl.talnotec.privateapp.core;

/**
 * Adds login-state keys to the base preference keys.
 */
public class PrefConstants extends BasePrefConstants
{
    // State in login process
    public static final String HAS_ENTERED_PIN = "HAS_ENTERED_PIN";
}
