/*
 * Drives MainActivity's main screen under Robolectric. The tests cover the phone layout with its
 * tabs and pager, the offline banner driven by connectivity broadcasts, and the tablet layout,
 * where both cards sit side by side and the toolbar splits its share action. The last test checks
 * what happens to the key held by Application when the activity is recreated or finished.
 * setNetwork is the shared helper that changes the simulated network and tells the app about it.
 */
package nl.talnotec.privateapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import nl.talnotec.privateapp.activities.InfoWallActivity;
import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.core.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    static void setNetwork(Context context, boolean connected) {
        // Sets the shadow's active network to a connected Wi-Fi network, or to null for no
        // network, and then sends the CONNECTIVITY_ACTION broadcast so any registered receiver
        // reacts. Idling 50 ms lets the broadcast be delivered before the caller checks the
        // screen.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(50);
    }

    @Test
    public void phoneShowsThreeTabsWithTheirPagesAndTheLastSignIn() throws Exception {
        MainActivity main = openMain();
        TextView lastSignIn = main.findViewById(R.id.lastSignIn);
        assertEquals(View.VISIBLE, lastSignIn.getVisibility());
        String line = lastSignIn.getText().toString();
        // The line is checked in parts because the exact time depends on the sample data and the
        // local time zone. Only the prefix, the month and year, and the device name in brackets
        // are fixed.
        assertTrue(line, line.startsWith("Laatst ingelogd: ") && line.contains("Dec 2026") && line.endsWith(" (Google Pixel 7)"));

        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Live", tabs.getTabAt(0).getText().toString());
        assertEquals("Historie", tabs.getTabAt(1).getText().toString());
        assertEquals("Info", tabs.getTabAt(2).getText().toString());
        assertNotNull(main.findViewById(R.id.livePanel));

        tabs.getTabAt(1).select();
        idleFor(500);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.chartHolder));

        tabs.getTabAt(2).select();
        idleFor(500);
        // The third page is checked only for being resumed and for having child fragments, since
        // its content is made of fragments of its own.
        Fragment wall = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(wall.isResumed());
        assertTrue(wall.getChildFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void offlineBannerShowsFourSecondsAfterTheNetworkGoesAndHidesWhenItIsBack() throws Exception {
        MainActivity main = openMain();
        TextView offline = main.findViewById(R.id.offline);
        assertEquals(View.GONE, offline.getVisibility());

        setNetwork(main, false);
        // Three seconds after the drop the banner is still hidden, and after five it shows, so the
        // delay lies between those two marks.
        idleFor(3000);
        assertEquals(View.GONE, offline.getVisibility());
        idleFor(2000);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("Geen internetverbinding", offline.getText().toString());

        // Coming back online hides the banner with no idling beyond setNetwork's own 50 ms.
        setNetwork(main, true);
        assertEquals(View.GONE, offline.getVisibility());

        // an offline spell shorter than 4 s is never shown
        setNetwork(main, false);
        // The network is offline for about 1 s and then comes back. By the check, 50 + 1000 + 50 +
        // 3000 = 4100 ms have passed since the drop, so a show timer left running would already
        // have shown the banner.
        idleFor(1000);
        setNetwork(main, true);
        idleFor(3000);
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsLiveAndHistorySideBySideWithItsMenu() throws Exception {
        MainActivity main = openMain();
        // The sw600dp layout has no ViewPager; the live and history cards sit in two holders
        // instead.
        assertNull(main.findViewById(R.id.viewPager));
        assertNotNull(main.findViewById(R.id.leftCardsHolder).findViewById(R.id.livePanel));
        assertNotNull(main.findViewById(R.id.rightCardsHolder).findViewById(R.id.chartHolder));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.shareLive));
        assertNotNull(toolbar.getMenu().findItem(R.id.shareHistorical));
        // On the tablet, the single share item gives way to one item per card.
        assertNull(toolbar.getMenu().findItem(R.id.share));
        assertTrue(shadowOf(main).clickMenuItem(R.id.showInfoWall));
        assertEquals(InfoWallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullExitClearsTheKeyButARotationKeepsIt() throws Exception {
        signedIn(true);
        // setup runs the activity up to resumed. recreate then destroys and rebuilds it as a
        // configuration change does, and the key must survive that.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        assertNotNull(Application.getAESKeyAndIv());
        // Calling finish before destroy marks this as a real exit, which is expected to clear the
        // key.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertNull(Application.getAESKeyAndIv());
    }
}

