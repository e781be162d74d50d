// Stand-in for the outlined API 28 framework call that sets a window's display-cutout mode.
package display;

import android.view.WindowManager;

public final class CutoutModes {
    private CutoutModes() {
    }

    public static void setCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
