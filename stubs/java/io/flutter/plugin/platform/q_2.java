// Stand-in for Flutter's outlined API 29 window calls of edge to edge: no contrast scrim behind
// the transparent status (s) and navigation (z) bars.
package io.flutter.plugin.platform;

import android.view.Window;

public final class q_2 {
    private q_2() {
    }

    public static void s(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void z(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
