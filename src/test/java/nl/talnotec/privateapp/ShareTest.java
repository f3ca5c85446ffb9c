/*
 * Checks the share actions of MainActivity. Each one opens a chooser around a SEND intent that
 * carries a PNG of the screen, stored in the app's cache and handed out through a FileProvider
 * content URI. assertSharedPng takes the next started activity and deletes the file afterwards, so
 * each call checks one share on its own. The tests cover the phone's single share item on both
 * pages, the history page after the screen turns, and the tablet's two share items.
 */
package nl.talnotec.privateapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import nl.talnotec.privateapp.activities.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    /** The chooser that was opened carries the PNG written to the cache, through the FileProvider. */
    static void assertSharedPng(MainActivity main) throws Exception {
        // getNextStartedActivity removes the intent it returns, so repeated calls check successive
        // shares.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The read grant lets the app picked in the chooser open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://nl.talnotec.privateapp.fileprovider/images/Windpark.png", stream.toString());

        File png = new File(main.getCacheDir(), "images/Windpark.png");
        // Only the first four bytes are kept: 0x89 followed by PNG is the start of the PNG file
        // signature.
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        // Deleting the file means the next check passes only if the next share writes the file
        // again.
        png.delete();
    }

    @Test
    public void shareOnTheLiveAndHistoryPages() throws Exception {
        MainActivity main = openMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.share));
        assertSharedPng(main);

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idleFor(500);
        assertTrue(shadowOf(main).clickMenuItem(R.id.share));
        assertSharedPng(main);
    }

    @Test
    public void theHistoryPageKeepsItsShareActionWhenTheScreenTurns() throws Exception {
        ActivityController<MainActivity> main = mainScreen();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        idleFor(500);
        // the screen turns: it is closed and made anew from the state it kept
        Bundle state = new Bundle();
        // saveInstanceState fills the bundle before teardown. The new activity is then driven
        // through create, restoreInstanceState and postCreate with the same bundle, the order
        // Android follows when it rebuilds an activity.
        main.saveInstanceState(state).pause().stop().destroy();
        MainActivity turned = Robolectric.buildActivity(MainActivity.class)
                .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible().get();
        idleFor(500);
        assertTrue(shadowOf(turned).clickMenuItem(R.id.share));
        assertSharedPng(turned);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void shareFromTheTabletMenu() throws Exception {
        MainActivity main = openMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.shareLive));
        assertSharedPng(main);
        assertTrue(shadowOf(main).clickMenuItem(R.id.shareHistorical));
        assertSharedPng(main);
    }
}
