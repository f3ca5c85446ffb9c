/*
 * Shows the about screen, whose content comes from the "info/about" database location. onCreate
 * lays out the views, starts the entry animations and registers a listener on that location; each
 * data update rebuilds the content through a ContentBuilder. onDestroy detaches the listener and
 * destroys the builder, and back navigation first runs leave animations on the app bar and the
 * built content.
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
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;

public class AboutActivity extends AppActivity {
    ContentBuilder contentBuilder;
    /**
     * Created with the activity object, before onCreate; onDestroy sets it to null after detaching
     * the listener.
     */
    DatabaseReference databaseRef = FB.root().child("info/about");
    ViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation();
        setContentView(R.layout.activity_about);
        // ViewHolder looks views up in its field initializers, so it has to be created after
        // setContentView.
        viewHolder = new ViewHolder();
        viewHolder.actionBar = this.loadActionbar(viewHolder.toolbar);
        startEnterAnimations();

        databaseRef.addValueEventListener(valueEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (databaseRef != null) {
            databaseRef.removeEventListener(valueEventListener);
            databaseRef = null;
        }
        if (contentBuilder != null) {
            contentBuilder.destroy();
        }
    }

    public void startEnterAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Raises the app bar's z to UnitUtility.toPx(8) on API 21+, where z exists;
            // startLeaveAnimations lowers it to toPx(0).
            viewHolder.appBarLayout.animate().z(UnitUtility.toPx(8)).start();
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        viewHolder.backgroundView.startAnimation(fadeIn);
    }

    public void startLeaveAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.appBarLayout.animate().z(UnitUtility.toPx(0)).start();
        }
        if (contentBuilder != null) {
            contentBuilder.startLeaveAnimations();
        }
    }

    /**
     * Leave animations start before the default back handling, and the zero arguments request no
     * window transition animation.
     */
    @Override
    public void onBackPressed() {
        startLeaveAnimations();
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    /**
     * Called with the current value and again on every change; the container is emptied each time
     * so content is not duplicated, and it stays empty when the snapshot has no "content" child.
     */
    CustomValueEventListener valueEventListener = new CustomValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DLog.v("AActivity", "onDataChange:" + dataSnapshot.toString());

            viewHolder.contentContainer.removeAllViews();
            if (dataSnapshot.hasChild("content")) {
                // Replaces the previous reference, so startLeaveAnimations and onDestroy act on
                // the most recently built content.
                contentBuilder = new ContentBuilder(AboutActivity.this)
                        .withAnalytics("wall", "other", "About")
                        .withFeedback("feedback/about")
                        .withFullscreenContainer(findViewById(R.id.fullscreenContainer), AboutActivity.this)
                        .build(dataSnapshot.child("content"), viewHolder.contentContainer)
                        .startEnterAnimations();
            }
        }
    };

    /**
     * Field initializers call findViewById on the activity when the holder is built; actionBar is
     * filled in afterwards by onCreate.
     */
    class ViewHolder {
        public ActionBar actionBar;
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout contentContainer = findViewById(R.id.contentContainer);
        View backgroundView = findViewById(R.id.background);
    }
}
