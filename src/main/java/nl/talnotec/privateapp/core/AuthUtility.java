/*
 * Adds the PIN-entered check, which reads the "HAS_ENTERED_PIN" preference and is false when
 * unset.
 */
package nl.talnotec.privateapp.core;

public class AuthUtility extends BaseAuthUtility {

    public static final String INTENT_SIGNED_IN = "INTENT_SIGNED_IN";

	public static boolean hasEnteredPin() {
		return Pref.get().getBoolean("HAS_ENTERED_PIN", false);
	}

}
