/*
 * Shows one news item, found by the key in the launching intent, as content built by
 * ContentBuilder. loadUI attaches a value listener to newsitems/<key> once. Each update clears the
 * container, destroys the previous builder and builds new content with title, feedback path,
 * fullscreen container and analytics. onDestroy detaches that listener and destroys the last
 * builder.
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

/*
 * Newsitem screen
 */

public class NewsItemActivity extends AppActivity {
    ContentBuilder contentBuilder;
    ViewHolder viewHolder;
    DatabaseReference databaseRef;
    /**
     * The listener is kept so onDestroy can remove the same instance it added.
     */
    protected CustomValueEventListener valueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation();
        setContentView(R.layout.activity_newsitem);
        setTitle(getCustomTitle());

        viewHolder = new ViewHolder();

        viewHolder.actionBar = loadActionbar(viewHolder.toolbar);
        viewHolder.actionBar.setTitle(getCustomTitle());

        startEnterAnimations();
        loadUI();

    }

    public void startEnterAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.appBarLayout.animate()
                    .z(UnitUtility.toPx(8))
                    .start();
        }

        // fade in background
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        // The background starts fading in 300 ms after the animation begins and is fully visible
        // at 600 ms.
        anim.setStartOffset(300);
        viewHolder.background.startAnimation(anim);
    }

    public void startLeaveAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.appBarLayout.animate()
                    .z(UnitUtility.toPx(0))
                    .start();
        }

        // animate content
        contentBuilder.startLeaveAnimations();
    }

    public void loadUI() {
        // The null check means repeated calls attach the listener only once.
        if (databaseRef == null) {
            // Expects the extras that NewsActivity.goToNewsitem puts in the intent: the item key
            // and the source screen.
            String key = getIntent().getExtras().getString("key");
            String source = getIntent().getExtras().getString("source");

            databaseRef = FB.root().child("newsitems/" + key);
            valueEventListener = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The container is emptied on every update, so new data replaces the old
                    // views, and an update without content leaves the screen blank.
                    viewHolder.contentContainer.removeAllViews();

                    if (dataSnapshot.hasChild("content")) {
                        String title = dataSnapshot.child("subject").getValue(String.class);
                        DLog.v("NIA", title);
                        // The builder of the previous update lets go of its listener first.
                        if (contentBuilder != null) {
                            contentBuilder.destroy();
                        }
                        contentBuilder = new ContentBuilder(NewsItemActivity.this)
                                .withTitle(title)
                                .withFeedback("feedback/news/" + dataSnapshot.getKey())
                                .withFullscreenContainer(findViewById(R.id.fullscreenContainer), NewsItemActivity.this)
                                .withAnalytics(source, "news", title)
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
        if (databaseRef != null) {
            // Clearing the reference after removal lets loadUI attach a fresh listener if it is
            // called again.
            databaseRef.removeEventListener(valueEventListener);
            databaseRef = null;
        }
        if (contentBuilder != null) {
            contentBuilder.destroy();
        }
    }

    protected String getCustomTitle() {
        return "Nieuws";
    }

    class ViewHolder  {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        /**
         * Like the other views, contentContainer is looked up when the holder is created, so the
         * holder must be made after setContentView.
         */
        LinearLayout contentContainer = findViewById(R.id.contentContainer);
        View background = findViewById(R.id.background);
        public ActionBar actionBar;

        public ViewHolder() {
        }
    }
}
