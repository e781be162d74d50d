// Stand-in for AndroidX's PackageInfoCompat.getLongVersionCode (not served here), on API 28 and up.
package versions;

import android.content.pm.PackageInfo;

public final class PackageInfoVersions {
    private PackageInfoVersions() {
    }

    public static long getLongVersionCode(PackageInfo packageInfo) {
        return packageInfo.getLongVersionCode();
    }
}
