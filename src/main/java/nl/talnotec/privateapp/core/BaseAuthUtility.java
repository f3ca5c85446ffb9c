/*
 * Keeps the sign-in flag in preferences, and signing out also drops the stored key and the
 * fingerprint PIN. The error codes match the server's "e" values read in SignInActivity.
 */
package nl.talnotec.privateapp.core;

public class BaseAuthUtility {

	public static final String INTENT_SIGNED_IN = "INTENT_SIGNED_IN";

	public static final int ERROR_DEFAULT = 0;
	public static final int ERROR_UNKNOWN_DEVICE = 1;
	public static final int ERROR_TRIED_TOO_MANY_TIMES = 3;

	public static void setStatusSignedIn() {
		Pref.save("fb-is-signed-in", true);
	}

	public static void setStatusSignedOut() {
		Pref.save("fb-is-signed-in", false);
		Pref.get().edit().remove("ENCRYPTED_PIN_FOR_FINGERPRINT").apply();
		Pref.get().edit().remove("AESKey").apply();
	}

	public static boolean isSignedIn() {
		return Pref.is("fb-is-signed-in");
	}
}
