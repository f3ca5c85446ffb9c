/*
 * Main screen that lays out the live and history views differently by device class. On tablets,
 * where the isTablet resource is true, two fragments sit side by side under fixed tags, and an
 * options menu offers sharing and the info wall. On other devices a ViewPager with tabs hosts the
 * pages, and the activity itself acts as page transformer to log which page comes to rest. Both
 * layouts register a connection listener that shows or hides an offline banner. When the activity
 * finishes for good, not just for a configuration change, the cached key is cleared.
 */
package nl.talnotec.privateapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.MainViewPagerAdapter;
import nl.talnotec.privateapp.core.Pref;
import nl.talnotec.privateapp.core.ShareUtils;
import nl.talnotec.privateapp.firebase.BaseFB;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;
import nl.talnotec.privateapp.history.fragments.HistoryPageFragment;
import nl.talnotec.privateapp.info.fragments.InfoWallFragment;
import nl.talnotec.privateapp.info.fragments.PageBaseFragment;
import nl.talnotec.privateapp.live.fragments.LivePageFragment;

public class GeminiMainActivity extends BaseMainActivity implements ViewPager.PageTransformer {

	private static final String PAGE_WALL = "wall";
	private static final String PAGE_LIVE = "live";
	private static final String PAGE_HISTORY = "history";

	/**
	 * Last page name logged by transformPage, used to suppress repeated events.
	 */
	String currentPageName;
	private MainViewPagerAdapter mainViewPagerAdapter;
	ViewHolder viewHolder;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setScreenOrientation();
		setContentView( R.layout.activity_main );
		viewHolder = new ViewHolder();
		viewHolder.actionBar = loadActionbar( viewHolder.toolbar, false );
		// Notification handling runs after the UI is built; onNewIntent sends later intents
		// through the same method.
		loadUI( savedInstanceState );
		processNotificationClickEvent(getIntent());
	}

	public void loadUI( Bundle savedInstanceState ) {
		if ( getResources().getBoolean( R.bool.isTablet ) ) {
			// The tags "livecard-tablet-port" and "infocard-tablet-port" identify the two
			// fragments for later lookups.
			getSupportFragmentManager().beginTransaction().replace( R.id.leftCardsHolder, LivePageFragment.getInstance(), "livecard-tablet-port" )
					.replace( R.id.rightCardsHolder, HistoryPageFragment.getInstance( HistoryPageFragment.CONTEXT_STANDALONE ), "infocard-tablet-port" ).commit();
		} else {
			if ( mainViewPagerAdapter == null ) {
				// Created once and reused, so the saved state is only passed to the first
				// construction.
				mainViewPagerAdapter = new MainViewPagerAdapter( savedInstanceState, getSupportFragmentManager(), viewHolder.viewPager );
			}
			viewHolder.viewPager.setAdapter( mainViewPagerAdapter );
			// true asks the pager to draw pages in reverse order; the transformer callback here
			// only logs and changes no view properties.
			viewHolder.viewPager.setPageTransformer(true, this);
			viewHolder.tabLayout.setupWithViewPager(viewHolder.viewPager);
		}
		setOfflineListener();
	}

	public void setOfflineListener() {
		// Registered under the name "mainactivity"; the callback toggles the offline banner on
		// each connection change.
		FB.addBufferedConnectionListener( "mainactivity", new BaseFB.BufferedConnectionListener() {
			@Override
			public void onConnectionChanged( boolean connected ) {
				if ( !connected ) {
					DLog.v( "FBonlineMA", "offline!" );
					Pref.get().getLong( "last-synced", 0 );
					viewHolder.offline.setText( getString( R.string.noInternetConnection ) );
					viewHolder.offline.setVisibility( View.VISIBLE );
				} else {
					viewHolder.offline.setVisibility( View.GONE );
				}
			}

		} );
	}

	@Override
	public void transformPage(View view, float position){
		// Only the history page is examined, and its offset from the centre tells which page is
		// current: at 1.0 it sits one page to the right, so live is shown; at 0.0 history itself
		// is shown; at -1.0 it sits one page to the left, so wall is shown.
		if (view.getId() == R.id.pageHistory) {
			String pageName = "";
			if(position == 1.0) {
				pageName =  PAGE_LIVE;
			} else if (position == 0.0) {
				pageName = PAGE_HISTORY;
			} else if (position == -1.0) {
				pageName = PAGE_WALL;
			}
			// Mid-swipe offsets such as 0.4 leave the name empty and are ignored, and a page that
			// stays current is logged only once.
			if (!pageName.equals("") && !pageName.equals(currentPageName)) {
				currentPageName = pageName;
				FBLog.e( "select_content", "content_type", "mainView", "item_id", pageName );
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Only tablets inflate menu items; on phones the menu stays empty.
		if ( getResources().getBoolean( R.bool.isTablet ) ) {
			getMenuInflater().inflate( R.menu.tablet, menu );
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle item selection
		switch ( item.getItemId() ) {

			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.shareLive:
				shareView( "livecard-tablet-port", "livecard-tablet-land", "livecard" );
				return true;
			case R.id.shareHistorical:
				shareView( "livecard-tablet-port", "historycard-tablet-land", "graphcard" );
				return true;
			case R.id.showInfoWall:
				showInfoWall();
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}

	public void showInfoWall() {
		Intent intent = new Intent( this, InfoWallActivity.class );
		startActivity( intent );
	}

	@Override
	public void onBackPressed() {
		// While a PageBaseFragment is showing, back pops the back stack down to and including the
		// entry named after InfoWallFragment instead of leaving the activity.
		if ( getSupportFragmentManager().findFragmentByTag( PageBaseFragment.class.getName() ) != null ) {
			getSupportFragmentManager().popBackStack( InfoWallFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE );
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DLog.v( "MA", "rotation onDestroy" );
		// isFinishing is false when the activity is only recreated, for example on rotation, so
		// the key survives those restarts.
		if ( isFinishing() ) {
			// full exit: clear cached secure key
			Application.clearAESkey();
		}
	}

	protected void shareView( String portTag, String landTag, String graphTag ) {
		// Only tablets share; on phones this does nothing.
		if ( getResources().getBoolean( R.bool.isTablet ) ) {
			ShareUtils.share( this, ShareUtils.CONTENT_TABLET );
		}
	}

	protected void processNotificationClickEvent(Intent intent) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processNotificationClickEvent(intent);
		DLog.v("MA", "onNewIntent");
	}

	/**
	 * Looks up views in its field initializers, so it must be built after setContentView.
	 */
	class ViewHolder {
		ActionBar actionBar;
		Toolbar toolbar = findViewById( R.id.toolbar );
		ViewPager viewPager = findViewById( R.id.viewPager );
		TabLayout tabLayout = findViewById(R.id.tabs);
		TextView offline = findViewById( R.id.offline );
		TextView lastSignIn = findViewById( R.id.lastSignIn );

		public ViewHolder() {
		}
	}
}
