/*
 * Shows the list of FAQ entries stored under the "faqs" database node, sorted by their createdAtI
 * child, and opens FaqItemActivity with the tapped entry's key. onCreate inflates the layout,
 * binds views through ViewHolder and starts the enter animations. It then attaches a FirebaseUI
 * adapter whose lifecycle owner is the activity, so listening follows the activity's start and
 * stop. Each snapshot is parsed into a NewsItem that keeps its snapshot, which lets a bound row
 * read the entry key for its click handler. Inactive entries stay in the adapter but are drawn
 * with zero height.
 */
package nl.talnotec.privateapp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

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

import java.util.ArrayList;
import java.util.Map;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AppActivity;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.NewsMessageViewHolder;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;

public class FaqActivity extends AppActivity {

	/**
	 * Built lazily by buildAdapter and reused on later calls.
	 */
	private FirebaseRecyclerAdapter<NewsItem, NewsMessageViewHolder> adapter;

	ViewHolder viewHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_faq );
		// ViewHolder looks up views in its field initializers and constructor, so it must be
		// created after setContentView, or every view reference would be null.
		viewHolder = new ViewHolder();
		viewHolder.actionBar = loadActionbar( viewHolder.toolbar );
		viewHolder.actionBar.setTitle( "FAQ" );
		FBLog.e("view_item_list", "item_category", "faqs");
		startEnterAnimations();
		loadUI();
	}

	protected void loadUI() {
		viewHolder.recyclerView.setLayoutManager( new LinearLayoutManager( this ) );
		viewHolder.recyclerView.setAdapter( buildAdapter() );
	}

	public void startEnterAnimations() {
		// Animating z needs API 21, so older devices skip the app bar lift; the value 8 goes
		// through UnitUtility.toPx before use.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			viewHolder.appBarLayout.animate().z(UnitUtility.toPx(8)).start();
		}

		AlphaAnimation backFade = new AlphaAnimation(0.0f, 1.0f);
		backFade.setDuration(500);
		viewHolder.backgroundView.startAnimation(backFade);

		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation listItemFade = new AlphaAnimation(0.0f, 1.0f);
		listItemFade.setDuration(300);
		// Each row starts one of its own heights below its final place (from-Y 1f relative to
		// self) and slides up to 0 while it fades in.
		TranslateAnimation listItemUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0);
		listItemUp.setDuration(500);
		animationSet.addAnimation(listItemFade);
		animationSet.addAnimation(listItemUp);
		// AnimationSet(true) shares this interpolator with both child animations.
		animationSet.setInterpolator(new DecelerateInterpolator());

		// The delay is a fraction of the set's duration, which is its longer child at 500 ms, so
		// each row starts 50 ms after the previous one: the fourth row (index 3) begins at 150 ms.
		LayoutAnimationController controller =
				new LayoutAnimationController(animationSet, .1f);
		viewHolder.recyclerView.setLayoutAnimation(controller);
	}

	protected void goToFaqItem(String key) {
		Bundle b = new Bundle();
		b.putString("key", key);
		// FaqItemActivity reads both "key" and "source" from these extras and forwards "source" to
		// its analytics call.
		b.putString("source", "faqs");
		Intent intent = new Intent(this, FaqItemActivity.class);
		intent.putExtras(b);
		startActivity(intent);
		// Passing 0,0 suppresses the default window transition, so only the target screen's own
		// enter animations play.
		overridePendingTransition(0,0);
	}

	protected FirebaseRecyclerAdapter buildAdapter() {
		// The adapter and its query are built only once; every later call returns the same
		// instance.
		if ( adapter == null ) {
			FirebaseRecyclerOptions<NewsItem> options =
					new FirebaseRecyclerOptions.Builder<NewsItem>()
							.setQuery(FB.get("faqs").orderByChild("createdAtI"), new ClassSnapshotParser<NewsItem>(NewsItem.class) {
								@Override
								public NewsItem parseSnapshot(DataSnapshot snapshot) {
									DLog.v("FAQdatasnapshot", snapshot.toString());
									NewsItem item = super.parseSnapshot(snapshot);
									item.setSnapshot(snapshot);
									return item;
								}
							})
							.setLifecycleOwner( this )
							.build();
			adapter = new FirebaseRecyclerAdapter<NewsItem, NewsMessageViewHolder>( options ) {
				@Override
				public NewsMessageViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
					return NewsMessageViewHolder.inflate(parent );
				}

				@Override
				protected void onBindViewHolder( NewsMessageViewHolder holder, int position, NewsItem model ) {
					// Rows are recycled, so the active branch must reset full wrap-content params;
					// otherwise a holder last used for an inactive entry would stay at zero
					// height.
					if (model.active) {
						holder.itemContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						holder.subjectTextView.setText(model.getQuestion());
						// The key comes from the snapshot stored by the parser, and the listener
						// is replaced on every bind, so a recycled row opens its current entry.
						holder.subjectTextView.setOnClickListener(getOnClickListener(model.snapshot.getKey()));
					} else {
						// inactive items are collapsed to zero height
						holder.itemContainer.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0 ) );
						DLog.v("FA", "inactive faq item: " + model.question);
					}
				}

				protected View.OnClickListener getOnClickListener(final String key) {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goToFaqItem(key);
						}
					};
				}
			};
		}

		return adapter;
	}

	/**
	 * Field initializers run before the constructor body, so appBarLayout is looked up first;
	 * every lookup relies on the content view already being set.
	 */
	class ViewHolder {
		public ActionBar actionBar;
		AppBarLayout appBarLayout = findViewById( R.id.appbar );
		Toolbar toolbar;
		RecyclerView recyclerView;
		View backgroundView;

		public ViewHolder() {
			toolbar = findViewById( R.id.toolbar );
			DLog.v("NAViewHolder", toolbar == null ? "null!" : "AOK");
			recyclerView = findViewById(R.id.recyclerView);
			backgroundView = findViewById(R.id.background);
		}
	}

	/**
	 * Plain model filled by Firebase's class mapping through its public fields and accessors;
	 * createdAtI is the field the list query sorts on.
	 */
	public static class NewsItem {
		public long createdAtI;
		public String createdAt;
		public String image;
		public long updatedAtI;
		public String updatedAt;
		public String question;
		public boolean active;
		public ArrayList<Map<String, Object>> content;
		public Object test;
		/**
		 * Excluded from Firebase mapping; it is set after parsing by the parser in buildAdapter.
		 */
		@Exclude
		DataSnapshot snapshot;

		public long getCreatedAtI() {
			return createdAtI;
		}

		public void setCreatedAtI(long createdAtI) {
			this.createdAtI = createdAtI;
		}

		public String getCreatedAt() {
			return createdAt;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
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

		public String getQuestion() {
			return question;
		}

		public void setQuestion(String question) {
			this.question = question;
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
