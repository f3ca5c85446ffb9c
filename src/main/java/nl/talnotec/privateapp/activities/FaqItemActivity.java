/*
 * Shows one FAQ entry: it reads the entry key from the launching intent, listens to "faqs/<key>"
 * and on each change rebuilds the content area with a ContentBuilder. The listener is attached
 * once in loadUI and removed in onDestroy, which also destroys the current builder. The enter
 * animations lift the app bar and fade in the background; startLeaveAnimations drops the lift and
 * asks the builder to animate its content out.
 */
package nl.talnotec.privateapp.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AppActivity;
import nl.talnotec.privateapp.core.ContentBuilder;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;

public class FaqItemActivity extends AppActivity {

	DatabaseReference databaseRef;
	/**
	 * Kept so that onDestroy can detach exactly this listener.
	 */
	private CustomValueEventListener valueEventListener;
	ContentBuilder contentBuilder;

	ViewHolder viewHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenOrientation();
		setContentView( R.layout.activity_newsitem );
		viewHolder = new ViewHolder();
		viewHolder.actionBar = loadActionbar( viewHolder.toolbar );
		viewHolder.actionBar.setTitle("FAQ");
		startEnterAnimations();
		loadUI();
	}

	public void startEnterAnimations() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			viewHolder.appBarLayout.animate().z(UnitUtility.toPx(8)).start();
		}

		AlphaAnimation backFade = new AlphaAnimation(0.0f, 1.0f);
		backFade.setDuration(300);
		// The background stays hidden for 300 ms, then fades in until 600 ms.
		backFade.setStartOffset(300);
		viewHolder.background.startAnimation(backFade);
	}

	public void startLeaveAnimations() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			viewHolder.appBarLayout.animate().z(UnitUtility.toPx(0)).start();
		}
		// Relies on contentBuilder having been built by a data change whose snapshot held content.
		contentBuilder.startLeaveAnimations();
	}

	public void loadUI() {
		// databaseRef doubles as the guard, so a second loadUI call does not add another listener.
		if (databaseRef == null) {
			// listen for changes of the selected FAQ item
			final String key = getIntent().getExtras().getString("key");
			// Both extras are set by FaqActivity.goToFaqItem; source is only forwarded to
			// analytics.
			final String source = getIntent().getExtras().getString("source");

			// For key "abc" this listens on faqs/abc under the root reference.
			databaseRef = FB.root().child("faqs/"+key);
			valueEventListener = new CustomValueEventListener() {
				@Override
				public void onDataChange( DataSnapshot dataSnapshot ) {
					// Cleared first so that each update replaces the previous content instead of
					// appending to it; an entry without a content child leaves the area empty.
					viewHolder.contentContainer.removeAllViews();
					if (dataSnapshot.hasChild("content")) {
						final String question = dataSnapshot.child("question").getValue(String.class);
						// A new builder is made on every update, and the feedback path uses the
						// same key, for example feedback/faqs/abc.
						contentBuilder = new ContentBuilder(FaqItemActivity.this)
								.withTitle(question)
								.withFeedback("feedback/faqs/"+dataSnapshot.getKey())
								.withAnalytics(source ,"faqs", question)
								.withFullscreenContainer(findViewById(R.id.fullscreenContainer), FaqItemActivity.this)
								.build(dataSnapshot.child("content"), viewHolder.contentContainer)
								.startEnterAnimations();
					}
				}
			};
			databaseRef.addValueEventListener(valueEventListener);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops callbacks into views of a destroyed activity; nulling the
		// reference lets a later loadUI attach again.
		if (databaseRef != null) {
			databaseRef.removeEventListener(valueEventListener);
			databaseRef = null;
		}
		if (contentBuilder != null) {
			contentBuilder.destroy();
		}
	}

	class ViewHolder {
		public ActionBar actionBar;
		AppBarLayout appBarLayout = findViewById( R.id.appbar );
		Toolbar toolbar = findViewById( R.id.toolbar );
		LinearLayout contentContainer = findViewById( R.id.contentContainer );
		View background = findViewById(R.id.background);

		public ViewHolder() {
		}
	}
}
