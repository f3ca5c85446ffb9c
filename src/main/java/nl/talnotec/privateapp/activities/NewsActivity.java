/*
 * Lists news items from the newsitems database path in a RecyclerView, ordered by their numeric
 * creation time. A FirebaseUI adapter turns each snapshot into a NewsItem, with the raw snapshot
 * attached so binding can read its key and content. Inactive items are collapsed to zero height,
 * and active ones show subject, Dutch-formatted date, text and image. Tapping a row or its button
 * opens the item's url externally when it has one, and otherwise opens NewsItemActivity with the
 * item's key. onCreate must call setContentView before building the view holder, then run the
 * enter animations before the adapter is attached so the list's layout animation applies.
 */
package nl.talnotec.privateapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.ClassSnapshotParser;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Exclude;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AppActivity;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;
import nl.talnotec.privateapp.info.core.NewsItemWrapper;

public class NewsActivity extends AppActivity {
    private FirebaseRecyclerAdapter<NewsItem, NewsMessageViewHolder> adapter;
    ViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        setTitle(getString(R.string.toolbarTitle));

        // ViewHolder looks its views up on creation, so it has to be built after setContentView.
        viewHolder = new ViewHolder();

        viewHolder.actionBar = loadActionbar(viewHolder.toolbar);
        viewHolder.actionBar.setTitle(getString(R.string.toolbarTitle));

        FBLog.e("view_item_list", "item_category", "news");

        startEnterAnimations();
        loadUI();
    }

    protected void loadUI() {
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // buildAdapter returns a cached adapter, so calling loadUI again reuses the same instance.
        viewHolder.recyclerView.setAdapter(buildAdapter());
    }

    public void startEnterAnimations() {
        // The z property needs API level 21, so older devices skip raising the app bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.appBarLayout.animate()
                    .z(UnitUtility.toPx(8))
                    .start();
        }

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        if (viewHolder.backgroundView != null) {
            viewHolder.backgroundView.startAnimation(anim);
        }

        // list items fade in while sliding up
        AnimationSet set = new AnimationSet(true);
        Animation listItemFade = new AlphaAnimation(0.0f, 1.0f);
        listItemFade.setDuration(300);

        // Each row starts one full own-height below its place and slides up to it.
        Animation listItemUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        listItemUp.setDuration(500);

        set.addAnimation(listItemFade);
        set.addAnimation(listItemUp);
        // The set was created with shared interpolation, so this decelerating curve applies to
        // both the fade and the slide.
        set.setInterpolator(new DecelerateInterpolator());

        // The delay is a fraction of the set's longest child duration, 500 ms, so each next row
        // starts 50 ms later and the third row starts 100 ms after the first.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.1f);
        viewHolder.recyclerView.setLayoutAnimation(controller);
    }

    protected void goToNewsitem(String key) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        // The source value goes to NewsItemActivity, which passes it on to the content builder's
        // analytics.
        bundle.putString("source", "news");

        Intent intent = new Intent(NewsActivity.this, NewsItemActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Passing zero for both turns off the window transition, so only the screens' own
        // animations are seen.
        overridePendingTransition(0, 0);
    }

    protected FirebaseRecyclerAdapter buildAdapter() {
        // The adapter is built once and cached in the field.
        if (adapter == null) {
            FirebaseRecyclerOptions<NewsItem> options = new FirebaseRecyclerOptions.Builder<NewsItem>()
                    .setQuery(FB.get("newsitems").orderByChild("createdAtI"),
                            new ClassSnapshotParser<NewsItem>(NewsItem.class) {
                                @Override
                                public NewsItem parseSnapshot(DataSnapshot snapshot) {
                                    DLog.v("FAQdatasnapshot", snapshot.toString());
                                    // The parent parser maps the fields; the snapshot is then
                                    // attached by hand because the field is excluded from mapping
                                    // and binding needs its key and children.
                                    NewsItem item = super.parseSnapshot(snapshot);
                                    item.setSnapshot(snapshot);
                                    return item;
                                }
                            }
                    )
                    .setLifecycleOwner(this)
                    .build();

            adapter = new FirebaseRecyclerAdapter<NewsItem, NewsMessageViewHolder>(options) {
                @Override
                public NewsMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    DLog.v("NAitems", "onCreateViewHolder");
                    return NewsMessageViewHolder.inflate(parent);
                }

                @Override
                protected void onBindViewHolder(NewsMessageViewHolder holder, int position, NewsItem item) {
                    DLog.v("NAitems", item.getSubject());
                    if(item.isActive()) {
                        // Rows are recycled, so an active row resets the height and visibility
                        // that an inactive item may have left on it.
                        holder.view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.view.setVisibility(View.VISIBLE);
                        // The row and its button get the same target, so either tap leads to the
                        // same place.
                        holder.view.setOnClickListener(getOnClickListener(item.getSnapshot().getKey(), item.getUrl()));

                        if (holder.subjectTextView != null) {
                            holder.subjectTextView.setText(item.getSubject());
                        }
                        if(holder.dateTextView != null) {
                            holder.dateTextView.setText(item.getDate());
                        }
                        if (holder.button != null) {
                            holder.button.setOnClickListener(getOnClickListener(item.getSnapshot().getKey(), item.getUrl()));
                        }

                        NewsItemWrapper wrapper = new NewsItemWrapper(item.getSnapshot());
                        if (wrapper.hasText() && holder.messageTextView != null) {
                            holder.messageTextView.setText(wrapper.getText());
                        } else if (holder.messageTextView != null) {
                            // Clearing the text stops a recycled row from showing the message of
                            // an earlier item.
                            holder.messageTextView.setText(null);
                        }

                        if (wrapper.hasImage() && holder.imageView != null) {
                            holder.imageView.setAdjustViewBounds(true);
                            ImageLoader.getInstance().displayImage(wrapper.getImageUrl(), holder.imageView);
                        } else if (holder.imageView != null) {
                            // no uri: the loader cancels the row's earlier load and clears it
                            ImageLoader.getInstance().displayImage(null, holder.imageView);
                        }
                    } else {
                        holder.view.setVisibility(View.GONE);
                        // Both gone and zero height are set so an inactive item takes no space in
                        // the list.
                        holder.view.getLayoutParams().height = 0;
                        DLog.v("NewsActive", "false");
                    }
                }

                protected View.OnClickListener getOnClickListener(final String key, final String url) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A non-empty url sends the user to an app that can view it, and the
                            // item's detail screen is opened only when there is no url.
                            if (url != null && !url.isEmpty()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else {
                                goToNewsitem(key);
                            }
                        }
                    };
                }
            };
        }

        return adapter;
    }

    class ViewHolder {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        RecyclerView recyclerView;
        View backgroundView;
        public ActionBar actionBar;

        public ViewHolder() {
            // The toolbar and app bar are looked up in field initializers, which run before this
            // constructor body.
            DLog.v("NAViewHolder", toolbar == null ? "null!" : "AOK");
            recyclerView = findViewById(R.id.recyclerView);
            backgroundView = findViewById(R.id.background);
        }
    }

    public static class NewsMessageViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView subjectTextView;
        TextView dateTextView;
        TextView messageTextView;
        ImageView imageView;
        Button button;

        public NewsMessageViewHolder(View v) {
            super(v);
            view = v;
            subjectTextView = itemView.findViewById(R.id.subjectTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            messageTextView = itemView.findViewById(R.id.messageTextView);
            imageView = itemView.findViewById(R.id.imageView);
            button = itemView.findViewById(R.id.button);
        }

        static NewsMessageViewHolder inflate(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_newitem,
                    parent,
                    false);
            return new NewsMessageViewHolder(view);
        }
    }

    /**
     * Database mapping target for one news entry: the public fields and accessors are filled from
     * the snapshot, and createdAtI is the child the list query sorts by.
     */
    public static class NewsItem {
        @Exclude
        DataSnapshot snapshot;

        public long createdAtI;
        public String createdAt;
        public long updatedAtI;
        public String updatedAt;
        public String subject;
        public String url;
        public ArrayList<Map<String, Object>> content;
        public boolean active;

        public long getCreatedAtI() {
            return createdAtI;
        }

        public void setCreatedAtI(long createdAtI) {
            this.createdAtI = createdAtI;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public DataSnapshot getSnapshot() {
            return snapshot;
        }

        public void setSnapshot(DataSnapshot snapshot) {
            this.snapshot = snapshot;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public long getUpdatedAtI() {
            return updatedAtI;
        }

        public void setUpdatedAtI(long updatedAtI) {
            this.updatedAtI = updatedAtI;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSubject() {
            return subject;
        }

        /**
         * Parses createdAt as an ISO 8601 timestamp with milliseconds and a zone designator, then
         * prints day, full Dutch month name and year in the device's default time zone; a missing
         * or unparsable value gives null, which leaves the date text empty.
         */
        public String getDate() {
            if(getCreatedAt() == null) {
                return null;
            }

            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
            SimpleDateFormat outFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("nl"));
            Date date = null;

            try {
                date = parseFormat.parse(getCreatedAt());
                return outFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }

        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public ArrayList<Map<String, Object>> getContent() {
            return content;
        }

        public void setContent(ArrayList<Map<String, Object>> content) {
            this.content = content;
        }
    }
}
