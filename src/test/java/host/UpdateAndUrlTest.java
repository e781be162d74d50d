/*
 * Checks update installApk and url openUrl through the host. installApk is fed real APKs built by
 * aapt from a one-line manifest, and each refusal is matched by its error code. An accepted APK is
 * staged and opened with a VIEW intent through the app's file provider. openUrl is checked for
 * empty, non-http and unhandled links before a browser app is added.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class UpdateAndUrlTest extends HostCase {
    /** An APK made with aapt from a manifest of the given package and versions. */
    private static String apk(String packageName, int code, String name) throws Exception {
        // Each APK gets its own temp dir.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"" + code + "\" android:versionName=\"" + name + "\"><application/></manifest>");
        File apk = new File(dir, packageName + "-" + code + ".apk");
        // Needs aapt on the PATH and framework-res.apk at this fixed path; a nonzero exit fails
        // the test.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk.getPath();
    }

    private String install(String path, String version, int build) throws Exception {
        // expectedBuildNumber goes as a JSON number, the version as a string.
        return reply("app.wisp/update installApk {\"apkPath\":\"" + path + "\",\"expectedVersion\":\"" + version
                + "\",\"expectedBuildNumber\":" + build + "}");
    }

    @Test
    public void installApkRefusesEachWrongCandidate() throws Exception {
        // A missing apkPath and a blank one give the same code.
        assertTrue(reply("app.wisp/update installApk {}").startsWith("error APK_PATH_EMPTY "));
        assertTrue(reply("app.wisp/update installApk {\"apkPath\":\" \"}").startsWith("error APK_PATH_EMPTY "));
        assertTrue(install("/nonexistent/a.apk", "1.2", 41).startsWith("error APK_NOT_FOUND "));
        File junk = File.createTempFile("junk", ".apk");
        Files.writeString(junk.toPath(), "not an apk");
        // A file that does not parse as an APK.
        assertTrue(install(junk.getPath(), "1.2", 41).startsWith("error APK_INVALID "));
        assertTrue(install(apk("org.example.other", 41, "1.2"), "1.2", 41).startsWith("error APK_WRONG_PACKAGE "));
        String newer = apk("com.quamelix.app", 41, "1.2");
        // The APK is 1.2 build 41, so a different expected name or a different expected build each
        // count as a mismatch.
        assertTrue(install(newer, "1.3", 41).startsWith("error APK_VERSION_MISMATCH "));
        assertTrue(install(newer, "1.2", 0).startsWith("error APK_VERSION_MISMATCH "));
        // The installed app is 1.1 build 40, as the downgrade reply shows, so an APK of that same
        // build is refused.
        assertTrue(install(apk("com.quamelix.app", 40, "1.1"), "1.1", 40).startsWith("error APK_ALREADY_INSTALLED "));
        // A lower build is refused with both versions in the details.
        assertEquals("error APK_DOWNGRADE APK_DOWNGRADE {\"installedVersion\":\"1.1\",\"installedBuildNumber\":40,"
                + "\"apkVersion\":\"1.0\",\"apkBuildNumber\":39}", install(apk("com.quamelix.app", 39, "1.0"), "1.0", 39));
        // uninstall is not a handled method.
        assertEquals("notImplemented", reply("app.wisp/update uninstall"));
    }

    @Test
    public void newerApkIsStagedAndOpensTheInstaller() throws Exception {
        List<String> printed = run("app.wisp/update installApk {\"apkPath\":\"" + apk("com.quamelix.app", 41, "1.2")
                + "\",\"expectedVersion\":\"1.2\",\"expectedBuildNumber\":41}");
        // The reply comes first; the installer intent is printed as a second line.
        assertEquals("1 success null", printed.get(0));
        // A path outside the app's folders is copied to cache/updates as wisp-update- plus digits
        // and shared as content through the file provider.
        assertTrue(printed.get(1), printed.get(1).matches("started Intent \\{ act=android.intent.action.VIEW "
                + "dat=content://com.quamelix.app.fileprovider/\\.\\.\\. typ=application/vnd.android.package-archive flg=0x10000001 .*"
                + "clip=content://com.quamelix.app.fileprovider/cache/updates/wisp-update-\\d+\\.apk"));
        // Exactly one staged copy after one install.
        assertEquals(1, new File(main.getCacheDir(), "updates").list().length);
        // A file already in the app's folders is used in place.
        File own = new File(main.getFilesDir(), "own.apk");
        Files.copy(new File(apk("com.quamelix.app", 42, "1.3")).toPath(), own.toPath());
        printed = run("app.wisp/update installApk {\"apkPath\":\"" + own + "\",\"expectedVersion\":\"1.3\",\"expectedBuildNumber\":42}");
        // The file's own files/own.apk path is shared, with no copy into updates.
        assertTrue(printed.get(1), printed.get(1).endsWith("clip=content://com.quamelix.app.fileprovider/files/own.apk"));
    }

    @Test
    public void openUrlOpensOnlyHttpLinksThatSomethingHandles() throws Exception {
        assertTrue(reply("app.wisp/url openUrl {\"url\":\"\"}").startsWith("error URL_EMPTY "));
        assertTrue(reply("app.wisp/url openUrl {\"url\":\"mailto:a@example.org\"}").startsWith("error URL_UNSUPPORTED "));
        // An https link with no app to handle it fails to open.
        assertTrue(reply("app.wisp/url openUrl {\"url\":\"https://example.org\"}").startsWith("error OPEN_URL_FAILED "));
        // An @app line with browser true adds a handler for web links.
        run("@app {\"package\":\"org.example.browser\",\"label\":\"Browser\",\"browser\":true}");
        List<String> printed = run("app.wisp/url openUrl {\"url\":\"http://example.org/a\"}");
        // Drops the command number before comparing.
        assertEquals("success true", printed.get(0).substring(printed.get(0).indexOf(' ') + 1));
        // The opened intent carries the BROWSABLE category.
        assertTrue(printed.get(1).startsWith("started Intent { act=android.intent.action.VIEW cat=[android.intent.category.BROWSABLE] dat=http://example.org/"));
    }
}
