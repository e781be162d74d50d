/*
 * One class answers four separate sets of calls, picked by handlerType: 0 installs an update APK,
 * 1 opens a web URL, 2 controls the VPN service, and any other value lists or looks up launchable
 * apps. Each branch matches the call name, reads a map of arguments and falls back to defaults
 * when they are missing or of the wrong type. It then replies through result with success, error
 * or notImplemented. The one exception is VPN prepare, which stores result in the activity's
 * pendingResult so that it can be answered after the consent screen closes.
 */
package app.wisp.bridge;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quamelix.app.MainActivity;
import com.quamelix.app.VoipVpnService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MethodCallHandler implements K2.l_2 {

    /**
     * Fixed at construction. Values 0, 1 and 2 pick their own branches; any other value runs the
     * default app-listing branch.
     */
    public final int handlerType;
    public final MainActivity activity;

    public MethodCallHandler(MainActivity mainActivity, int handlerType) {
        this.handlerType = handlerType;
        this.activity = mainActivity;
    }

    /**
     * Each branch answers call names it does not know with notImplemented, so one instance never
     * serves names from another branch.
     */
    @Override
    public final void onMethodCall(K2.k_2 call, K2.m_2 result) {
        final MainActivity mainActivity = this.activity;

        switch (this.handlerType) {
            case 0: {
                Intrinsics.checkNotNullParameter(call, "call");
                // Only "installApk" is handled here.
                if (!Intrinsics.areEqual(call.a, "installApk")) {
                    result.notImplemented();
                    break;
                } else {
                    Object arguments = call.b;
                    // Arguments that are not a Map are replaced by an empty map instead of being
                    // rejected. Every key lookup below then goes through that.
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    Map args = map == null ? MapsKt.emptyMap() : map;
                    Object apkPathArg = args.get("apkPath");
                    String apkPath = apkPathArg instanceof String ? (String) apkPathArg : null;
                    // A missing, non-string or blank apkPath is answered with APK_PATH_EMPTY
                    // further down.
                    if (apkPath != null && !StringsKt.isBlank(apkPath)) {
                        File targetFile = new File(apkPath);
                        // isFile is false both for a missing path and for a directory, and either
                        // gives APK_NOT_FOUND.
                        if (!targetFile.isFile()) {
                            result.error("APK_NOT_FOUND", "APK not found: ".concat(apkPath), null);
                        } else {
                            try {
                                // Everything after this works on the staged copy, not on the
                                // caller's path: archive inspection and the install intent both
                                // use it. Any exception from here on ends in APK_INSTALL_FAILED.
                                File stagedApk = mainActivity.stageUpdateApk(targetFile);
                                // getPackageArchiveInfo returns null when the file cannot be
                                // parsed as a package.
                                PackageInfo archiveInfo = mainActivity.getPackageManager().getPackageArchiveInfo(stagedApk.getPath(), 0);
                                if (archiveInfo == null) {
                                    result.error("APK_INVALID", "Cannot read APK package information", null);
                                } else {
                                    // Reads the running app's own version. If this throws
                                    // NameNotFoundException, the catch below handles it.
                                    PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                                    ApkVersion candidate = MainActivity.toVersionInfo(archiveInfo);
                                    long candidateCode = candidate.versionCode;
                                    String versionName = candidate.versionName;
                                    Intrinsics.checkNotNull(packageInfo);
                                    ApkVersion installed = MainActivity.toVersionInfo(packageInfo);
                                    long installedCode = installed.versionCode;
                                    Object expectedVersionArg = args.get("expectedVersion");
                                    String expectedVersion = expectedVersionArg instanceof String ? (String) expectedVersionArg : null;
                                    // A missing expectedVersion becomes empty, and the blank check
                                    // below then rejects it as a mismatch.
                                    if (expectedVersion == null) {
                                        expectedVersion = "";
                                    }
                                    Object expectedBuildNumber = args.get("expectedBuildNumber");
                                    Number number = expectedBuildNumber instanceof Number ? (Number) expectedBuildNumber : null;
                                    // Any Number is accepted and truncated with longValue, so an
                                    // Integer or a Long both work. A missing value gives 0, which
                                    // fails the "greater than 0" test.
                                    long expectedBuildLong = number != null ? number.longValue() : 0L;
                                    // The first matching check wins: package first, then the
                                    // caller's expectations, then the comparison with the
                                    // installed build. Example: installed code 40 and an APK named
                                    // "1.2" with code 38, expected as "1.2" and 38, passes the
                                    // first two checks, is not equal to 40, and is rejected as
                                    // APK_DOWNGRADE. Only a strictly higher code with matching
                                    // expectations passes.
                                    String rejection = null;
                                    if (!candidate.packageName.equals(installed.packageName)) {
                                        rejection = "APK_WRONG_PACKAGE";
                                    } else if (StringsKt.isBlank(expectedVersion) || expectedBuildLong <= 0 || !versionName.equals(expectedVersion) || candidateCode != expectedBuildLong) {
                                        rejection = "APK_VERSION_MISMATCH";
                                    } else if (candidateCode == installedCode) {
                                        rejection = "APK_ALREADY_INSTALLED";
                                    } else if (candidateCode < installedCode) {
                                        rejection = "APK_DOWNGRADE";
                                    }

                                    // Every attempt is logged, including accepted ones, where
                                    // rejection is null.
                                    Log.i("MainActivity", "APK update installed=" + installed + " candidate=" + candidate + " rejection=" + rejection);
                                    if (rejection != null) {
                                        // The error code doubles as the message. The details map
                                        // carries both version names and build numbers so that the
                                        // caller can show them.
                                        result.error(rejection, rejection, MapsKt.mapOf(new Pair[]{new Pair("installedVersion", installed.versionName), new Pair("installedBuildNumber", installedCode), new Pair("apkVersion", versionName), new Pair("apkBuildNumber", candidateCode)}));
                                    } else {
                                        // The authority is the package name plus ".fileprovider".
                                        // getUriForFile throws when the staged file is outside the
                                        // provider's configured paths, and that ends in
                                        // APK_INSTALL_FAILED.
                                        Uri contentUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", stagedApk);
                                        Intent viewIntent = new Intent("android.intent.action.VIEW");
                                        viewIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                        // The URI is also put in ClipData, since the read-grant
                                        // flag applies to URIs in both the data and the ClipData.
                                        viewIntent.setClipData(ClipData.newRawUri("App update", contentUri));
                                        // FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
                                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mainActivity.startActivity(viewIntent);
                                        // Success means only that the installer screen was
                                        // launched. Whether the install finishes is not reported
                                        // back.
                                        result.success(null);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("MainActivity", "install apk failed", e);
                                result.error("APK_INSTALL_FAILED", e.getMessage(), null);
                            }
                        }
                    } else {
                        result.error("APK_PATH_EMPTY", "apkPath is empty", null);
                    }
                }
                break;
            }

            case 1: {
                Intrinsics.checkNotNullParameter(call, "call");
                // Only "openUrl" is handled here.
                if (Intrinsics.areEqual(call.a, "openUrl")) {
                    Object arguments = call.b;
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    Map args = map == null ? MapsKt.emptyMap() : map;
                    Object urlArg = args.get("url");
                    String url = urlArg instanceof String ? (String) urlArg : null;
                    // A missing, non-string or blank url gives URL_EMPTY.
                    if (url != null && !StringsKt.isBlank(url)) {
                        Uri parse = Uri.parse(url);
                        // The scheme test is exact: a URL without a scheme, or with one written in
                        // a different case such as "HTTPS", is rejected.
                        if (!Intrinsics.areEqual(parse.getScheme(), "http") && !Intrinsics.areEqual(parse.getScheme(), "https")) {
                            result.error("URL_UNSUPPORTED", "Only http/https URLs are supported", null);
                            break;
                        } else {
                            try {
                                Intent viewIntent = new Intent("android.intent.action.VIEW", parse);
                                // BROWSABLE limits the target to activities that accept browsable
                                // links.
                                viewIntent.addCategory("android.intent.category.BROWSABLE");
                                mainActivity.startActivity(viewIntent);
                                // If no activity can take the intent, startActivity throws, and
                                // the catch replies OPEN_URL_FAILED.
                                result.success(Boolean.TRUE);
                                break;
                            } catch (Exception e) {
                                Log.e("MainActivity", "open url failed: ".concat(url), e);
                                result.error("OPEN_URL_FAILED", e.getMessage(), null);
                                break;
                            }
                        }
                    } else {
                        result.error("URL_EMPTY", "url is empty", null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            }

            case 2: {
                Intrinsics.checkNotNullParameter(call, "call");
                String method = call.a;
                if (method != null) {
                    // Each case constant pairs with the equals test under it. A name whose hash
                    // matches but whose text differs breaks out to notImplemented.
                    switch (method.hashCode()) {
                        case -318370553:
                            if (method.equals("prepare")) {
                                // prepare returns null when the app already holds VPN consent,
                                // which is answered with TRUE at once. Otherwise it returns the
                                // consent screen intent.
                                Intent intent = VpnService.prepare(mainActivity);
                                if (intent == null) {
                                    result.success(Boolean.TRUE);
                                    return;
                                } else if (mainActivity.pendingResult != null) {
                                    result.error("PREPARE_IN_PROGRESS", "Another prepare() is in flight", null);
                                    return;
                                } else {
                                    // The result is stored before launching, so the activity can
                                    // answer it when request 1001 returns. This branch sends no
                                    // reply itself.
                                    mainActivity.pendingResult = (J2.r_2) result;
                                    try {
                                        mainActivity.startActivityForResult(intent, 1001);
                                        return;
                                    } catch (Exception e) {
                                        Log.e("MainActivity", "startActivityForResult failed", e);
                                        // Clears the slot on a launch failure, so a later prepare
                                        // is not refused with PREPARE_IN_PROGRESS.
                                        mainActivity.pendingResult = null;
                                        result.error("PREPARE_LAUNCH_FAILED", e.getMessage(), null);
                                        return;
                                    }
                                }
                            }
                            break;
                        case 3540994:
                            if (method.equals("stop")) {
                                // Stopping sends the stop action through startService, not
                                // stopService. Success is sent as soon as startService returns,
                                // not when the tunnel is down.
                                Intent stopIntent = new Intent(mainActivity, VoipVpnService.class);
                                stopIntent.setAction("com.quamelix.app.VPN_STOP");
                                try {
                                    mainActivity.startService(stopIntent);
                                    result.success(null);
                                    return;
                                } catch (Exception e) {
                                    Log.e("MainActivity", "stop failed", e);
                                    result.error("VPN_STOP_FAILED", e.getMessage(), null);
                                    return;
                                }
                            }
                            break;
                        case 109757538:
                            if (method.equals("start")) {
                                Object arguments = call.b;
                                Map map = arguments instanceof Map ? (Map) arguments : null;
                                Map args = map == null ? MapsKt.emptyMap() : map;
                                // Non-string items are dropped. A missing or non-list value
                                // becomes an empty list, so this extra is always sent.
                                Object disallowedArg = args.get("disallowedPackages");
                                List disallowedList = disallowedArg instanceof List ? (List) disallowedArg : null;
                                Collection disallowed;
                                if (disallowedList != null) {
                                    ArrayList filtered = new ArrayList();
                                    for (Object item : disallowedList) {
                                        if (item instanceof String) {
                                            filtered.add(item);
                                        }
                                    }
                                    disallowed = filtered;
                                } else {
                                    disallowed = CollectionsKt.emptyList();
                                }
                                // A missing or non-list value leaves allowed null, and the extra
                                // is then left off the intent. A given but empty list is still
                                // sent, so the two cases stay distinct.
                                Object allowedArg = args.get("allowedPackages");
                                List allowedList = allowedArg instanceof List ? (List) allowedArg : null;
                                ArrayList allowed;
                                if (allowedList != null) {
                                    allowed = new ArrayList();
                                    for (Object item : allowedList) {
                                        if (item instanceof String) {
                                            allowed.add(item);
                                        }
                                    }
                                } else {
                                    allowed = null;
                                }
                                Object mtuArg = args.get("mtu");
                                // Only an Integer counts; a Long or any other type falls back to
                                // 1500.
                                Integer num = mtuArg instanceof Integer ? (Integer) mtuArg : null;
                                int mtu = num != null ? num.intValue() : 1500;
                                Object enableIpv6Arg = args.get("enableIpv6");
                                Boolean bool = enableIpv6Arg instanceof Boolean ? (Boolean) enableIpv6Arg : null;
                                // IPv6 stays on unless the caller passes false.
                                boolean enableIpv6 = bool != null ? bool.booleanValue() : true;
                                Object nodeNameArg = args.get("nodeName");
                                String nodeName = nodeNameArg instanceof String ? (String) nodeNameArg : null;
                                if (nodeName == null) {
                                    nodeName = "";
                                }
                                Intent serviceIntent = new Intent(mainActivity, VoipVpnService.class);
                                serviceIntent.setAction("com.quamelix.app.VPN_START");
                                // The lists are copied into ArrayList because
                                // putStringArrayListExtra takes that type.
                                serviceIntent.putStringArrayListExtra("disallowed_packages", new ArrayList(disallowed));
                                if (allowed != null) {
                                    serviceIntent.putStringArrayListExtra("allowed_packages", new ArrayList(allowed));
                                }
                                serviceIntent.putExtra("enable_ipv6", enableIpv6);
                                serviceIntent.putExtra("mtu", mtu);
                                serviceIntent.putExtra("node_name", nodeName);
                                try {
                                    // From API 26 the service is started with
                                    // startForegroundService, which requires it to call
                                    // startForeground soon after.
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        mainActivity.startForegroundService(serviceIntent);
                                    } else {
                                        mainActivity.startService(serviceIntent);
                                    }
                                    // TRUE means only that the service intent was accepted;
                                    // isRunning tells whether the tunnel is up.
                                    result.success(Boolean.TRUE);
                                    return;
                                } catch (Exception e) {
                                    Log.e("MainActivity", "startService failed", e);
                                    result.error("VPN_START_FAILED", e.getMessage(), null);
                                    return;
                                }
                            }
                            break;
                        case 971005237:
                            if (method.equals("isRunning")) {
                                // Both must hold: a live service instance and a tunFd greater than
                                // 0. A value of 0 or below counts as not running.
                                result.success(Boolean.valueOf(VoipVpnService.instance != null && VoipVpnService.tunFd > 0));
                                return;
                            }
                            break;
                        case 1966547445:
                            if (method.equals("getTunFd")) {
                                // Returns the raw static value, without checking the instance.
                                int tunFd = VoipVpnService.tunFd;
                                result.success(Integer.valueOf(tunFd));
                                return;
                            }
                            break;
                    }
                }
                // Reached for a null method name or for any name that broke out of the switch.
                result.notImplemented();
                break;
            }

            default: {
                // This branch serves every handlerType other than 0, 1 and 2.
                Map emptyArgs = MapsKt.emptyMap();
                Intrinsics.checkNotNullParameter(call, "call");
                Object arguments = call.b;
                String method = call.a;
                if (Intrinsics.areEqual(method, "list")) {
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    if (map == null) {
                        map = emptyArgs;
                    }
                    Object includeSystemArg = map.get("includeSystem");
                    Boolean bool = includeSystemArg instanceof Boolean ? (Boolean) includeSystemArg : null;
                    // System apps are left out unless includeSystem is true.
                    boolean includeSystem = bool != null ? bool.booleanValue() : false;
                    try {
                        PackageManager packageManager = mainActivity.getPackageManager();
                        // Only apps with a MAIN/LAUNCHER activity are listed, so services or
                        // libraries without a launcher entry never appear.
                        Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
                        launcherIntent.addCategory("android.intent.category.LAUNCHER");
                        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launcherIntent, 0);
                        Intrinsics.checkNotNullExpressionValue(resolveInfos, "queryIntentActivities(...)");
                        ArrayList<ApplicationInfo> appInfos = new ArrayList<>();
                        // Resolve entries without activity or application info are skipped.
                        for (ResolveInfo resolveInfo : resolveInfos) {
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            ApplicationInfo applicationInfo = null;
                            if (activityInfo != null) {
                                applicationInfo = activityInfo.applicationInfo;
                            }
                            if (applicationInfo != null) {
                                appInfos.add(applicationInfo);
                            }
                        }
                        // One entry per package, even with several launcher activities
                        HashSet<String> seenPackages = new HashSet<>();
                        // HashSet.add is false for a package already seen, so the first entry from
                        // the query wins and the query order is kept.
                        ArrayList<ApplicationInfo> uniqueApps = new ArrayList<>();
                        for (ApplicationInfo applicationInfo : appInfos) {
                            if (seenPackages.add(applicationInfo.packageName)) {
                                uniqueApps.add(applicationInfo);
                            }
                        }
                        ArrayList<ApplicationInfo> visibleApps = new ArrayList<>();
                        for (ApplicationInfo applicationInfo : uniqueApps) {
                            // Skip FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP apps unless asked for
                            if (!includeSystem && ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                                continue;
                            }
                            visibleApps.add(applicationInfo);
                        }
                        // The size of visibleApps is only a capacity hint.
                        ArrayList appEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(visibleApps, 10));
                        for (ApplicationInfo applicationInfo : visibleApps) {
                            // buildAppEntry shapes each entry. The reply is a list in query order.
                            appEntries.add(mainActivity.buildAppEntry(packageManager, applicationInfo));
                        }

                        result.success(appEntries);
                    } catch (Exception e) {
                        Log.e("MainActivity", "list installed apps failed", e);
                        result.error("LIST_APPS_FAILED", e.getMessage(), null);
                    }
                } else if (Intrinsics.areEqual(method, "get")) {
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    Map args = map == null ? emptyArgs : map;
                    Object packageNameArg = args.get("packageName");
                    String packageName = packageNameArg instanceof String ? (String) packageNameArg : null;
                    if (packageName != null && !StringsKt.isBlank(packageName)) {
                        try {
                            PackageManager pm = mainActivity.getPackageManager();
                            // An installed package with no launch intent is reported as null, the
                            // same as a missing one. This matches the listing, which holds only
                            // launchable apps.
                            if (pm.getLaunchIntentForPackage(packageName) == null) {
                                result.success(null);
                            } else {
                                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                                Intrinsics.checkNotNullExpressionValue(applicationInfo, "getApplicationInfo(...)");
                                result.success(mainActivity.buildAppEntry(pm, applicationInfo));
                            }
                        } catch (PackageManager.NameNotFoundException unused) {
                            result.success(null);
                        } catch (Exception e) {
                            Log.e("MainActivity", "get installed app failed", e);
                            String message = e.getMessage();
                            result.error("GET_APP_FAILED", message, null);
                        }
                    } else {
                        result.success(null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            }
        }
    }
}
