/*
 * Covers installed_apps list and get over apps added with @app lines, the main window's
 * edge-to-edge and orientation setup, and what activity destroy does to a check still pending.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.Window;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class AppsAndScreenTest extends HostCase {
    @Test
    public void listAndGetDescribeLauncherApps() throws Exception {
        // The labels cover Latin, Cyrillic, symbols only, a leading digit, and a system app.
        run("@app {\"package\":\"org.example.mail\",\"label\":\"Mail\"}",
                "@app {\"package\":\"org.example.pochta\",\"label\":\"Почта\"}",
                "@app {\"package\":\"org.example.stars\",\"label\":\"★★\"}",
                "@app {\"package\":\"org.example.game\",\"label\":\"2048 Game\"}",
                "@app {\"package\":\"org.example.settings\",\"label\":\"Settings\",\"system\":true}");
        String list = reply("app.wisp/installed_apps list");
        // Icons are printed as a size summary rather than bytes, so only the summary's start and
        // end are matched.
        assertTrue(list, list.contains("{\"packageName\":\"org.example.mail\",\"label\":\"Mail\",\"section\":\"M\",\"sortKey\":\"mail\","
                + "\"iconBytes\":\"<"));
        // The Cyrillic label is transliterated for both section P and sort key pocta.
        assertTrue(list.contains("\"label\":\"Почта\",\"section\":\"P\",\"sortKey\":\"pocta\""));
        // Labels without a leading Latin letter, such as ★★ or 2048 Game, go to section #. The
        // symbols stay in the sort key as they are.
        assertTrue(list.contains("\"label\":\"★★\",\"section\":\"#\",\"sortKey\":\"★★\""));
        assertTrue(list.contains("\"label\":\"2048 Game\",\"section\":\"#\",\"sortKey\":\"2048 game\""));
        assertTrue(list.contains(" bytes, PNG>\",\"isSystem\":false}"));
        // System apps are left out unless includeSystem is true.
        assertFalse(list.contains("org.example.settings"));
        assertTrue(reply("app.wisp/installed_apps list {\"includeSystem\":true}").contains("\"label\":\"Settings\",\"section\":\"S\""));
        // get finds a system app without includeSystem.
        assertTrue(reply("app.wisp/installed_apps get {\"packageName\":\"org.example.settings\"}").endsWith("\"isSystem\":true}"));
        // An unknown package and a blank name both answer success null, not an error.
        assertEquals("success null", reply("app.wisp/installed_apps get {\"packageName\":\"org.example.unknown\"}"));
        assertEquals("success null", reply("app.wisp/installed_apps get {\"packageName\":\" \"}"));
    }

    @Test
    public void mainScreenIsEdgeToEdgeAndPortraitOnPhones() throws Exception {
        Window window = main.getWindow();
        assertEquals(0, window.getStatusBarColor());
        assertEquals(0, window.getNavigationBarColor());
        assertEquals(3, window.getAttributes().layoutInDisplayCutoutMode);
        assertFalse(window.isStatusBarContrastEnforced() || window.isNavigationBarContrastEnforced());
        // Each @window line prints the orientation it applied, numbered as its command. Width 360
        // gives portrait; 720 gives unspecified.
        assertEquals("1 orientation " + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, run("@window {\"smallestWidthDp\":360}").get(0));
        assertEquals("2 orientation " + ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, run("@window {\"smallestWidthDp\":720}").get(0));
        // Back to portrait first, so command 4 shows multi-window alone releasing the lock.
        run("@window {\"smallestWidthDp\":360}");
        assertEquals("4 orientation " + ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, run("@window {\"multiWindow\":true}").get(0));
    }

    @Test
    public void destroyFailsPendingChecksWithCheckClosed() throws Exception {
        // A silent server keeps the 20000 ms check pending while the activity goes away.
        run(node("slow", server("silent"), 20000));
        host.activity.destroy();
        host.settle();
        assertEquals(List.of("1 error CHECK_CLOSED Node check process stopped null"), out);
        // Failing the checks does not kill the app's own process, and the activity's channel is
        // cleared.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(main.channel);
    }
}
