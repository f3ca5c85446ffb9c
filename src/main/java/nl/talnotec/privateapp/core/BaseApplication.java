/*
 * At process start, stores the application context and the Settings instance in static fields and
 * configures the image loader once. These statics are usable only after onCreate has run.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Extended Application
 */
public class BaseApplication extends MultiDexApplication {

	public static Context context;
	public static Settings settings;

	@Override
	public void onCreate() {
		super.onCreate();

		BaseApplication.context = getApplicationContext();
		settings = Settings.getInstance(this);

		configUIL();
	}

	/**
	 * Configure UIL
	 */
	private void configUIL() {
		// Images are cached in memory and on disk and fade in over 300 ms; the disk cache holds at
		// most 100 files.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.diskCacheFileCount(100)
				.build();

		ImageLoader.getInstance().init(config);
	}


}
