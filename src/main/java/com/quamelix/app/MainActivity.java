/*
 * Hosts the embedded engine and registers its method channels, sharing one probe connection,
 * `channel`, with the node-check handler. `buildAppEntry` turns an installed app into a map with
 * its label, an A–Z or "#" section, a normalized sort key, PNG icon bytes and a system flag.
 * `stageUpdateApk` returns an APK file inside app-owned storage, copying it there when needed. The
 * window is drawn edge to edge, and `applyOrientation` runs on create, on configuration change and
 * on multi-window change. A callback stored in `pendingResult` is answered once when request 1001
 * returns.
 */
package com.quamelix.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.icu.text.Transliterator;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;

import app.camera.ProbeCheckHandler;

import app.wisp.bridge.ApkVersion;
import app.wisp.bridge.MethodCallHandler;
import app.wisp.bridge.ProbeServiceConnection;

import channel.ResultCallback;

import compat.ActivityState;

import embedding.ChannelRegistry;
import embedding.HostActivity;

import functions.IndexedFunction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

public final class MainActivity extends HostActivity {

    // Lazily created Transliterator for app labels.
    public final Lazy transliterator = LazyKt.lazy(new IndexedFunction(3));
    /**
     * Created in configureEngine and passed to the node-check handler; onDestroy marks it
     * disposed, fails its pending work with "CHECK_CLOSED" and nulls it.
     */
    public ProbeServiceConnection channel;
    /**
     * Answered with true or false by onActivityResult for request 1001 and then cleared, so a
     * later result with no new callback reports nothing.
     */
    public ResultCallback pendingResult;

    /**
     * Builds an ApkVersion from a PackageInfo. A null versionName becomes "". On API 28+ the long
     * version code is used, which includes the major version in its upper 32 bits; older releases
     * widen the int versionCode.
     */
    public static final ApkVersion toVersionInfo(PackageInfo packageInfo) {
        String packageName = packageInfo.packageName;
        String versionName = packageInfo.versionName;
        if (versionName == null) {
            versionName = "";
        }
        long versionCode = Build.VERSION.SDK_INT >= 28
            ? packageInfo.getLongVersionCode()
            : (long) packageInfo.versionCode;
        return new ApkVersion(packageName, versionCode, versionName);
    }

    /**
     * Sorting and sectioning work on a derived key rather than the raw label. For example, a
     * transliterated "My App!" is lowercased to "my app!", the "!" becomes a space, trimming gives
     * "my app", and the section is "M".
     */
    public final Map buildAppEntry(PackageManager packageManager, ApplicationInfo applicationInfo) {
        String appLabel = packageManager.getApplicationLabel(applicationInfo).toString();
        String packageName = applicationInfo.packageName;
        // A blank label falls back to the package name for sorting, but the "label" entry below
        // still carries the raw appLabel.
        String label = StringsKt.isBlank(appLabel) ? packageName : appLabel;
        String transliterated;
        // A failure while creating or running the transliterator is logged, and the label is used
        // unchanged, so one bad label does not drop the entry.
        try {
            Object value = this.transliterator.getValue();
            transliterated = ((Transliterator) value).transliterate(label);
        } catch (Exception e) {
            Log.w("MainActivity", "transliterate app label failed: " + label, e);
            transliterated = label;
        }
        // Locale.ROOT keeps lowercasing independent of the device language, for example the
        // Turkish dotless i.
        Locale locale = Locale.ROOT;
        String lowered = transliterated.toLowerCase(locale);
        // Each run of characters outside a-z and 0-9 collapses into a single space.
        Pattern pattern = Pattern.compile("[^a-z0-9]+");
        String normalized = pattern.matcher(lowered).replaceAll(" ");
        // Trim leading and trailing whitespace.
        int end = normalized.length() - 1;
        int start = 0;
        boolean trimmingEnd = false;
        // Scans forward past leading whitespace, then switches to scanning backward. If the string
        // is all whitespace, start passes end and the result is empty.
        while (start <= end) {
            boolean isWhitespace = Character.isWhitespace(normalized.charAt(!trimmingEnd ? start : end)) || Character.isSpaceChar(normalized.charAt(!trimmingEnd ? start : end));
            if (!trimmingEnd) {
                if (isWhitespace) {
                    start++;
                } else {
                    trimmingEnd = true;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                end--;
            }
        }
        // end is inclusive, hence end + 1: for " ab ", start is 1 and end is 2, giving "ab".
        String sortKey = normalized.subSequence(start, end + 1).toString();
        // When nothing ASCII-alphanumeric survives, for example a label of only symbols, the
        // lowercased label becomes the key instead.
        if (StringsKt.isBlank(sortKey)) {
            sortKey = label.toLowerCase(locale);
        }
        Pair packageNameEntry = new Pair("packageName", applicationInfo.packageName);
        Pair labelEntry = new Pair("label", appLabel);
        // Finds the first letter or digit; firstChar stays null if there is none. The normalized
        // key always starts with one, so the scan matters for the fallback key, which may start
        // with anything.
        int index = 0;
        Character firstChar = null;
        while (true) {
            if (index < sortKey.length()) {
                firstChar = Character.valueOf(sortKey.charAt(index));
                if (Character.isLetterOrDigit(firstChar.charValue())) {
                    break;
                }
                index++;
            } else {
                firstChar = null;
                break;
            }
        }
        String section = "#";
        if (firstChar != null) {
            char upperCase = Character.toUpperCase(firstChar.charValue());
            // '[' follows 'Z', so only A–Z get their own section. Digits and other letters go to
            // "#": "2048" starts with '2', and 'É' lies outside the range.
            if ('A' <= upperCase && upperCase < '[') {
                section = String.valueOf(upperCase);
            }
        }
        Pair sectionEntry = new Pair("section", section);
        Pair sortKeyEntry = new Pair("sortKey", sortKey);
        Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
        byte[] iconBytes;
        try {
            Bitmap bitmap;
            // Reuses the drawable's own bitmap when it has one. Otherwise the drawable is
            // rasterized at its intrinsic size, with 96 px for any dimension reported as
            // non-positive (-1 means no intrinsic size).
            if (applicationIcon instanceof BitmapDrawable
                    && ((BitmapDrawable) applicationIcon).getBitmap() != null) {
                bitmap = ((BitmapDrawable) applicationIcon).getBitmap();
            } else {
                int intrinsicWidth = applicationIcon.getIntrinsicWidth();
                int intrinsicHeight = applicationIcon.getIntrinsicHeight();
                bitmap = Bitmap.createBitmap(intrinsicWidth > 0 ? intrinsicWidth : 96,
                        intrinsicHeight > 0 ? intrinsicHeight : 96, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // A drawable paints only within its bounds, which default to empty, so without
                // this call the canvas would stay blank.
                applicationIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                applicationIcon.draw(canvas);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                iconBytes = byteArrayOutputStream.toByteArray();
            } catch (Throwable e) {
                CloseableKt.closeFinally(byteArrayOutputStream, e);
                throw e;
            }
            byteArrayOutputStream.close();
        } catch (Exception e2) {
            Log.w("MainActivity", "convert app icon failed", e2);
            iconBytes = null;
        }
        Pair iconEntry = new Pair("iconBytes", iconBytes);
        int flags = applicationInfo.flags;
        // System apps and updated system apps.
        Pair systemEntry = new Pair("isSystem", Boolean.valueOf((flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
        return MapsKt.mapOf(new Pair[]{packageNameEntry, labelEntry, sectionEntry, sortKeyEntry, iconEntry, systemEntry});
    }

    // Files inside app-owned directories are used in place; others are copied into the cache first.
    public final File stageUpdateApk(File canonicalSrc) throws IOException {
        // Canonicalizing both sides resolves symlinks and "..", and Path.startsWith compares whole
        // components, so ".../files2" does not count as inside ".../files".
        File canonicalFile = canonicalSrc.getCanonicalFile();
        // External directories are null when external storage is unavailable, so they are dropped
        // before comparing.
        List<File> appDirs = ArraysKt.filterNotNull(new File[]{getFilesDir(), getCacheDir(), getExternalFilesDir(null), getExternalCacheDir()});
        ArrayList appDirPaths = new ArrayList(CollectionsKt.collectionSizeOrDefault(appDirs, 10));
        for (File file : appDirs) {
            appDirPaths.add(file.getCanonicalFile().toPath());
        }
        if (!appDirPaths.isEmpty()) {
            Iterator it = appDirPaths.iterator();
            while (it.hasNext()) {
                Path path = (Path) it.next();
                if (canonicalFile.toPath().startsWith(path)) {
                    return canonicalFile;
                }
            }
        }
        File updatesDir = new File(getCacheDir(), "updates");
        // exists() is checked first because mkdirs() also returns false when the directory is
        // already there.
        if (!updatesDir.exists() && !updatesDir.mkdirs()) {
            throw new IllegalStateException("Failed to create APK update cache directory");
        }
        // A unique temporary name keeps repeated updates from colliding in cache/updates.
        File tempFile = File.createTempFile("wisp-update-", ".apk", updatesDir);
        // Overwrite must be true because createTempFile has already created the empty target file,
        // and copyTo would otherwise refuse to write to it.
        FilesKt.copyTo(canonicalFile, tempFile, true, 8192);
        return tempFile;
    }

    /**
     * A smallestScreenWidthDp of 0 means undefined, so the lower bound of 1 leaves orientation
     * free. For example, 411 gives portrait while 600 or more gives unspecified.
     */
    public final void applyOrientation(Configuration configuration) {
        // Lock portrait only when not in multi-window mode and
        // smallestScreenWidthDp is between 1 and 599 (phone form factor).
        int requested;
        if (isInMultiWindowMode()) {
            requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else {
            int smallestScreenWidthDp = configuration.smallestScreenWidthDp;
            boolean isPhoneLayout = 1 <= smallestScreenWidthDp && smallestScreenWidthDp < 600;
            requested = isPhoneLayout
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // Requests a change only when the value differs, so repeated configuration callbacks don't
        // re-issue the same request.
        if (getRequestedOrientation() != requested) {
            setRequestedOrientation(requested);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, including a cancel, reports false.
        if (requestCode == 1001) {
            boolean ok = true;
            if (resultCode != RESULT_OK) {
                ok = false;
            }
            ResultCallback result = this.pendingResult;
            if (result != null) {
                result.success(Boolean.valueOf(ok));
            }
            this.pendingResult = null;
        }
    }

    /**
     * The engine hook: the probe connection, and one handler per method channel.
     */
    @Override
    public final void configureEngine(ChannelRegistry registry) {
        // The connection has to exist before ProbeCheckHandler is built, since that handler
        // receives it.
        this.channel = new ProbeServiceConnection(this);
        registry.register("app.wisp/update", new MethodCallHandler(this, 0));
        registry.register("app.wisp/url", new MethodCallHandler(this, 1));
        registry.register("app.wisp/vpn", new MethodCallHandler(this, 2));
        registry.register("app.wisp/installed_apps", new MethodCallHandler(this, 3));
        registry.register("app.wisp/node_check", new ProbeCheckHandler(this.channel, 0, this));
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyOrientation(configuration);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        Objects.requireNonNull(window);
        window.getDecorView();
        // Content draws behind the system bars, which the zero colors below make transparent.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // Cutout mode ALWAYS exists only from API 30, so API 28–29 use SHORT_EDGES; attributes are
        // re-set only when the mode differs.
        if (Build.VERSION.SDK_INT >= 28) {
            int cutoutMode;
            if (Build.VERSION.SDK_INT >= 30) {
                cutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            } else {
                cutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes.layoutInDisplayCutoutMode != cutoutMode) {
                attributes.layoutInDisplayCutoutMode = cutoutMode;
                window.setAttributes(attributes);
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            // Turning off contrast enforcement stops the system from adding a scrim behind the
            // transparent bars.
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }
        Configuration configuration = getResources().getConfiguration();
        applyOrientation(configuration);
        Log.i("MainActivity", "VOIP8 MainActivity onCreate");
    }

    @Override
    public final void onDestroy() {
        // Shuts down the probe connection before the activity goes, so its pending work is failed
        // rather than left waiting.
        ProbeServiceConnection probeServiceConnection = this.channel;
        if (probeServiceConnection != null) {
            probeServiceConnection.disposed = true;
            probeServiceConnection.failAll("CHECK_CLOSED");
        }
        this.channel = null;
        // Clears the shared static ActivityState.current.
        ActivityState.current = null;
        super.onDestroy();
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, configuration);
        applyOrientation(configuration);
    }
}
