/*
 * Immutable record of a package name, version name and numeric version code, compared and hashed
 * on all three fields. MethodCallHandler gets two of these from MainActivity.toVersionInfo and
 * compares an APK file against the installed app.
 */
package app.wisp.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class ApkVersion {
    public final String packageName;
    public final String versionName;
    public final long versionCode;

    /**
     * The constructor takes the code before the name, unlike the field order.
     */
    public ApkVersion(String packageName, long versionCode, String versionName) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApkVersion)) {
            return false;
        }
        ApkVersion other = (ApkVersion) o;
        if (!Intrinsics.areEqual(packageName, other.packageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(versionName, other.versionName)) {
            return false;
        }
        return versionCode == other.versionCode;
    }

    /**
     * Both strings must be non-null here. Example: ("a", "1", 2) gives 97*31 = 3007, then (49 +
     * 3007)*31 = 94736, plus 2 = 94738.
     */
    @Override
    public final int hashCode() {
        int hash = packageName.hashCode() * 31;
        hash = (versionName.hashCode() + hash) * 31;
        return Long.hashCode(versionCode) + hash;
    }

    @Override
    public final String toString() {
        return "ApkVersion(packageName=" + packageName + ", versionName=" + versionName + ", versionCode=" + versionCode + ")";
    }
}
