/*
 * Tests that settings written to the database reach Application.settings and that the wall is also
 * kept in preferences as a comma-separated string.
 */
package nl.talnotec.privateapp.info;

import org.junit.Test;

import java.util.Arrays;

import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.Pref;

import static org.junit.Assert.assertEquals;

public class SettingsTest extends InfoTestBase {

    @Test
    public void aChangeOfSettingsReachesTheAppAndIsKept() {
        settingsArrive();
        write("settings/wall", Arrays.asList("news", "about"));
        write("settings/indexToSplitWall", 1);
        write("settings/windytv", "http://127.0.0.1:8765/files/farm.png");

        assertEquals(Arrays.asList("news", "about"), Application.settings.getWall());
        assertEquals("news,about", Pref.get().getString("settings/wall", null));
        // Written as 1, the split index reads back as 2.
        assertEquals(2, Application.settings.getIndexToSplitWall());
        assertEquals("http://127.0.0.1:8765/files/farm.png", Application.settings.getWindyTVUrl());
    }

    @Test
    public void aWindyTvUrlWithDotDotFallsBackToTheDefault() {
        settingsArrive();
        // A url containing /../ is refused, and the default url is returned instead.
        write("settings/windytv", "http://127.0.0.1:8765/files/../windytv.png");
        assertEquals("https://backend.company.example/windytv.jpg", Application.settings.getWindyTVUrl());
    }
}
