package nl.talnotec.privateapp.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.database.DataSnapshot;
import com.nostra13.universalimageloader.core.ImageLoader;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.firebase.FBLog;
import nl.talnotec.privateapp.views.LinkView;

/**
 * Builds a content list into a container: an optional title, then one view per entry by its
 * "type" (text with "value", image with "image-url", link with "url" and "value"), then the
 * feedback view when withFeedback was called. Entries of another type are skipped.
 */
public class ContentBuilder {

    protected Context context;
    private ViewGroup container;
    private String title;
    private String category;
    private String name;
    private FeedbackManager feedbackManager;
    private LinearLayout fullscreenContainer;
    private Activity activity;

    public ContentBuilder(Context context) {
        this.context = context;
    }

    public ContentBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The feedback view is kept while the location stays the same, so a rebuild keeps what the
     * user typed.
     */
    public ContentBuilder withFeedback(String FBLocation) {
        if (feedbackManager == null || !FBLocation.equals(feedbackManager.FBLocation)) {
            feedbackManager = new FeedbackManager(context, FBLocation, category);
        }
        return this;
    }

    /**
     * Logs that the content was viewed. The category also goes to the feedback and the links.
     */
    public ContentBuilder withAnalytics(String source, String category, String name) {
        this.category = category;
        this.name = name;
        if (feedbackManager != null) {
            feedbackManager.setCategory(category);
        }
        FBLog.e("view_item", FBLog.SOURCE, source, "item_category", category, "item_name", name);
        return this;
    }

    /**
     * A tapped image is shown in this container, filling it; a tap on it closes it again.
     */
    public ContentBuilder withFullscreenContainer(LinearLayout fullscreenContainer, Activity activity) {
        this.fullscreenContainer = fullscreenContainer;
        this.activity = activity;
        return this;
    }

    /**
     * A node that holds a "content" child (an info/<key> node) is built from that child.
     * The container is emptied first, so calling this again replaces the old views.
     */
    public ContentBuilder build(DataSnapshot dataSnapshot, ViewGroup container) {
        this.container = container;
        container.removeAllViews();

        if (title != null) {
            TextView titleView = newTextView();
            titleView.setText(title);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            container.addView(titleView);
        }

        if (dataSnapshot.hasChild("content")) {
            dataSnapshot = dataSnapshot.child("content");
        }
        for (DataSnapshot entry : dataSnapshot.getChildren()) {
            View view = buildEntry(entry);
            if (view != null) {
                container.addView(view);
            }
        }

        if (feedbackManager != null) {
            container.addView(feedbackManager.getView());
        }
        return this;
    }

    protected View buildEntry(DataSnapshot entry) {
        String type = entry.child("type").getValue(String.class);
        if ("text".equals(type) && entry.hasChild("value")) {
            TextView textView = newTextView();
            textView.setText(BBCodeTransformer.parse(entry.child("value").getValue(String.class)));
            return textView;
        } else if ("image".equals(type) && entry.hasChild("image-url")) {
            final String url = entry.child("image-url").getValue(String.class);
            // As elsewhere in the app, a URL containing ".." is not loaded.
            if (url.contains("..")) {
                return null;
            }
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            ImageLoader.getInstance().displayImage(url, imageView);
            if (fullscreenContainer != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFullscreen(url);
                    }
                });
            }
            return imageView;
        } else if ("link".equals(type) && entry.hasChild("url")) {
            String text = entry.hasChild("value") ? entry.child("value").getValue(String.class) : entry.child("url").getValue(String.class);
            String location = feedbackManager != null ? feedbackManager.FBLocation : name;
            return new LinkView(context, entry.child("url").getValue(String.class), text, location, category);
        }
        return null;
    }

    protected TextView newTextView() {
        return new TextView(new ContextThemeWrapper(context, R.style.ElevatedTextView));
    }

    protected void showFullscreen(String url) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(url, imageView);

        fullscreenContainer.removeAllViews();
        fullscreenContainer.addView(imageView);
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        fullscreenContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.startAnimation(fade(0.0f, 1.0f, 0));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFullscreen();
            }
        });
    }

    protected void hideFullscreen() {
        if (fullscreenContainer != null) {
            fullscreenContainer.removeAllViews();
            fullscreenContainer.clearAnimation();
            fullscreenContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The entries fade in one after another, 100 ms apart.
     */
    public ContentBuilder startEnterAnimations() {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChildAt(i).startAnimation(fade(0.0f, 1.0f, 100 * i));
            }
        }
        return this;
    }

    public void startLeaveAnimations() {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChildAt(i).startAnimation(fade(1.0f, 0.0f, 0));
            }
        }
    }

    private AlphaAnimation fade(float from, float to, long startOffset) {
        AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(300);
        anim.setStartOffset(startOffset);
        // Keeps the end state, so content that faded out stays hidden until the screen closes.
        anim.setFillAfter(true);
        return anim;
    }

    public FeedbackManager getFeedbackManager() {
        return feedbackManager;
    }

    public void destroy() {
        if (feedbackManager != null) {
            feedbackManager.removeListener();
        }
        hideFullscreen();
    }
}
