// Stand-in for Flutter's outlined API 26 call that starts a foreground service.
package io.flutter.view;

import android.content.Context;
import android.content.Intent;

public final class s_2 {
    private s_2() {
    }

    public static void w(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
