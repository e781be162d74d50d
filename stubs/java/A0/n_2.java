// Stand-in for the camera library (not served here): the GL renderer's set-up task: on the GL thread it marks the renderer initialized for the dynamic
// range, then completes.
package A0;

import I.D_2;

import Z.e_2;

import h0.h_2;

public final class n_2 implements Runnable {
    private final e_2 renderer;
    private final D_2 dynamicRange;
    private final h_2 completer;

    public n_2(Y.c_2 processor, D_2 dynamicRange, h_2 completer) {
        this(processor.a, dynamicRange, completer);
    }

    public n_2(e_2 renderer, D_2 dynamicRange, h_2 completer) {
        this.renderer = renderer;
        this.dynamicRange = dynamicRange;
        this.completer = completer;
    }

    @Override
    public void run() {
        a0.i_2.d(renderer.a, false);
        renderer.c = Thread.currentThread();
        renderer.m = dynamicRange;
        renderer.a.set(true);
        completer.set(null);
    }
}
