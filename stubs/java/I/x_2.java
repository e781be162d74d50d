// Stand-in for the camera library (not served here): the camera library's initialization, run on its executor; the camera device is not here, so it
// completes once it has run.
package I;

import android.content.Context;

import h0.h_2;

import java.util.concurrent.Executor;

public final class x_2 implements Runnable {
    private final h_2 completer;

    public x_2(z_2 camera, Context context, Executor executor, int kind, h_2 completer, long startTime) {
        this.completer = completer;
    }

    @Override
    public void run() {
        completer.set(null);
    }
}
