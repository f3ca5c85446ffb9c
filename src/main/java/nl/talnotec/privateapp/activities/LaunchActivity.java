/*
 * Entry screen with no layout: it immediately starts either MainActivity or SignInActivity and
 * finishes itself, so back from the next screen does not return here.
 */
package nl.talnotec.privateapp.activities;

import android.content.Intent;
import android.os.Bundle;

import nl.talnotec.privateapp.core.AppActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.Pref;

public class LaunchActivity extends AppActivity {
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		Intent intent = mainActivityAllowed() ? new Intent( this, MainActivity.class ) : new Intent( this, SignInActivity.class );
		startActivity(intent );
		finish();
		// Zero transitions make the hand-off invisible.
		overridePendingTransition(0,0);
	}

	@Override
	public boolean mainActivityAllowed() {
		DLog.v( "PinFBug", "mainActivityAllowed "+AuthUtility.hasEnteredPin() );
		// AuthUtility.hasEnteredPin and isSignedIn must both be true, the "has-advertising-id"
		// preference must be set and getAESKeyAndIv must be non-null; any failing check routes to
		// SignInActivity.
		return AuthUtility.hasEnteredPin() && AuthUtility.isSignedIn() && Pref.is( "has-advertising-id" ) && Application.getAESKeyAndIv() != null;
	}
}
