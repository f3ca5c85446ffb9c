/*
 * Shared activity base. loadActionbar installs a toolbar with the app title and either an up arrow
 * or a spacer icon, then subscribes to the "news" messaging topic. The home item acts as Back, and
 * setScreenOrientation locks phones to portrait.
 */
package nl.talnotec.privateapp.core;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import nl.talnotec.privateapp.R;

public class BaseAppActivity extends AppCompatActivity {
	private FirebaseAnalytics firebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	protected ActionBar loadActionbar(Toolbar toolbar, boolean toolbarIsHome) {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setElevation(0);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(getString(R.string.toolbarTitle));

			if(toolbarIsHome) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			} else {
				actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.actionbar_space_between_icon_and_title));
			}
		}

		configFirebase();

		return actionBar;
	}

	/**
	 * The one-argument form gives the toolbar an up arrow.
	 */
	protected ActionBar loadActionbar (Toolbar toolbar) {
		return loadActionbar(toolbar, true);
	}

	// Add home button functionality
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Still falls through to the superclass, so its return value decides whether the event
		// counts as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	void configFirebase() {
		// Subscribes only when a FirebaseApp exists, because FirebaseMessaging.getInstance fails
		// when Firebase is not initialised.
		if (!FirebaseApp.getApps(this).isEmpty()) {
			FirebaseMessaging.getInstance().subscribeToTopic("news");
		}
	}

	protected void setScreenOrientation() {
		// Tablets, as the isTablet resource reports them, keep their default orientation.
		if (!getResources().getBoolean(R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
