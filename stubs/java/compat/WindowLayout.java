// Stand-in for AndroidX's WindowCompat.setDecorFitsSystemWindows (not served here), on API 30 and up.
package compat;

import android.view.Window;

public final class WindowLayout {
    private WindowLayout() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
