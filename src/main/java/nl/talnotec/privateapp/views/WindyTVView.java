/*
 * Shows an image from the URL in the app settings, scaled to the view's width from its top-left
 * corner through the image matrix. init first shows any copy already in the image loader's memory
 * or disk cache, then listens on the database path live-data/windytv. Each change loads the URL
 * again, and when that load came from a cache, the cached copy is removed and fetched once more. A
 * sign-in broadcast drops the listener and reruns init, attaching and detaching add and remove the
 * receiver and listener, and clicks send a local broadcast.
 */
package nl.talnotec.privateapp.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.firebase.FB;

public class WindyTVView extends AppCompatImageView implements View.OnClickListener {

	/**
	 * Set after the first refresh from a cache; later refreshes then pass null options instead of
	 * the in-memory, on-disk options.
	 */
	private boolean animateWindyTv = false;
	public static final String INTENT_CLICKED = "INTENT_CLICKED";
	/**
	 * Static, so it is shared by every instance; it is set on any database change and never reset
	 * here.
	 */
	public static boolean hasShownAtLeastOnce = false;
	/**
	 * Removing the old listener before init keeps a sign-in from leaving two database listeners
	 * active.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			removeFBListeners();
			init();
		}
	};
	private CustomValueEventListener valueEventListener;
	private DatabaseReference FBref;

	public WindyTVView(Context context) {
		super(context);
		init();
	}

	public WindyTVView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WindyTVView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor and again on sign-in, each time replacing valueEventListener and
	 * FBref.
	 */
	protected void init() {

		// resetBounds draws through the image matrix, which the view applies only in MATRIX mode.
		setScaleType(ScaleType.MATRIX);

		this.setOnClickListener(this);

		final String windyTVUrl = Application.settings.getWindyTVUrl();

		// In the layout editor preview, no image is loaded and no database listener is added.
		if (!isInEditMode()) {
			new ImageLoaderConfiguration.Builder(getContext()).diskCacheFileNameGenerator(new FileNameGenerator() {

				@Override
				public String generate(String imageUri) {
					DLog.v("WindyTV", "fileName requested! " + imageUri);
					return "windytv.jpg";
				}
			}).build();

			// A URL with no memory cache keys falls back to checking whether a disk cache file
			// exists for it.
			boolean cacheFound = !MemoryCacheUtils.findCacheKeysForImageUri(windyTVUrl, ImageLoader.getInstance().getMemoryCache()).isEmpty();

			if (!cacheFound) {
				DLog.v("WindyTV", "url: " + windyTVUrl);

				File cachedImageFile = DiskCacheUtils.findInCache(windyTVUrl, ImageLoader.getInstance().getDiskCache());
				if (cachedImageFile != null && windyTVUrl != null)
					cacheFound = cachedImageFile.exists();
			}

			// Showing the cached image right away fills the view before the database reports
			// anything.
			if (cacheFound)
				ImageLoader.getInstance().displayImage(windyTVUrl, this, getDisplayOptionsWithoutAnimations());

			// retrieve
			valueEventListener = new CustomValueEventListener() {
				// The snapshot is never read: any change only reloads the URL captured when init
				// ran.
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					hasShownAtLeastOnce = true;
					ImageLoader.getInstance().displayImage(windyTVUrl, WindyTVView.this, getDisplayOptionsWithoutAnimations(), new SimpleImageLoadingListener() {
						// Set in onLoadingStarted and read in onLoadingComplete, so it records
						// whether this load started from a cache.
						boolean cacheFound;

						public void onLoadingStarted(String imageUri, View view) {
							cacheFound = !MemoryCacheUtils.findCacheKeysForImageUri(windyTVUrl, ImageLoader.getInstance().getMemoryCache()).isEmpty();

							if (!cacheFound) {
								DLog.v("WindyTV", "url: " + windyTVUrl);

								File cachedImageFile = DiskCacheUtils.findInCache(windyTVUrl, ImageLoader.getInstance().getDiskCache());
								if (cachedImageFile != null && imageUri != null)
									cacheFound = cachedImageFile.exists();
							}
						}

						public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
							// The reload below passes no listener, so each database change
							// refreshes from the network at most once instead of looping.
							if (cacheFound) {
								DLog.v("WindyTVCache", "cachefound");

								// a cached copy was shown: drop it from the caches and load the image again
								MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
								DiskCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiskCache());

								ImageLoader.getInstance().displayImage(imageUri, WindyTVView.this, animateWindyTv ? null : getDisplayOptionsWithoutAnimations());
								animateWindyTv = true;
								// The reloaded drawable may have a different width, so the scale
								// is worked out again.
								resetBounds();
							} else
								DLog.v("WindyTVCache", "cachenotfound");
						};
					});
				};

			};

			FBref = FB.get("live-data/windytv");
			FBref.addValueEventListener(valueEventListener);
		}
	}

	public DisplayImageOptions getDisplayOptionsWithoutAnimations() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Does nothing when init never created the listener, as in edit mode.
	 */
	public void removeFBListeners() {
		if (FBref != null)
			if (valueEventListener != null)
				FBref.removeEventListener(valueEventListener);
	}

	/**
	 * Rescales whenever the layout assigns the view a frame.
	 */
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		resetBounds();
		return super.setFrame(l, t, r, b);
	}

	public void resetBounds() {
		if (getDrawable() != null) {
			Matrix m = getImageMatrix();
			// Example: a 1080-wide view showing a 540-wide image gives scale 2 on both axes,
			// anchored at 0,0, so any extra height is cut off at the bottom.
			float scale = (float) getWidth() / (float) getDrawable().getIntrinsicWidth();

			m.setScale(scale, scale, 0, 0);

			setImageMatrix(m);
		}
	}

	@Override
	public void onClick(View v) {
		LocalBroadcastManager.getInstance(Application.context).sendBroadcast(new Intent(INTENT_CLICKED));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// register for user sign in
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("INTENT_SIGNED_IN"));

		// The database listener that onDetachedFromWindow removed is added again; removing it
		// first keeps it single on the first attach, when init has already added it.
		removeFBListeners();
		if (FBref != null)
			FBref.addValueEventListener(valueEventListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The database listener is removed as well, so a detached view gets no updates until it is
		// attached again.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);

		removeFBListeners();
	}
}
