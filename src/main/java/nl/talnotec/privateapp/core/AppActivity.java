/*
 * Base for app screens. When a screen comes back from being stopped, it sends the user back
 * through LaunchActivity unless the PIN, sign-in, device-id and in-memory key checks all pass.
 */
package nl.talnotec.privateapp.core;

import android.content.Intent;
import android.os.Bundle;

import nl.talnotec.privateapp.activities.LaunchActivity;
import nl.talnotec.privateapp.activities.SignInActivity;

public class AppActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // SignInActivity is exempt from the check.
        if(this.getClass() != SignInActivity.class
                && !mainActivityAllowed()) {
            goToSignInPage();
        }
    }

    public boolean mainActivityAllowed() {
	    DLog.v("PinFBug", "mainActivityAllowed " + AuthUtility.hasEnteredPin());
        return AuthUtility.hasEnteredPin()
		        && AuthUtility.isSignedIn()
		        && Pref.is("has-advertising-id")
		        && Application.getAESKeyAndIv() != null;
    }

    /**
     * The key is cleared first. The new task then replaces the whole back stack, so Back cannot
     * reopen a gated screen.
     */
    public void goToSignInPage() {
	    Application.clearAESkey();

        Intent i = new Intent(this, LaunchActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
