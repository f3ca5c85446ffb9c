/*
 * Holds preference key strings, shared across the app, as constants.
 */
package nl.talnotec.privateapp.core;

public class BasePrefConstants {
    public static final String ENCRYPTED_PIN_FOR_FINGERPRINT = "ENCRYPTED_PIN_FOR_FINGERPRINT";
    public static final String WINDSPEED_UNIT_BFT = "display-windspeed-in-bft";
}
