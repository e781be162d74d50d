// Stand-in for the camera library (not served here): the GL renderer's state checks.
package a0;

import java.util.concurrent.atomic.AtomicBoolean;

public final class i_2 {
    private i_2() {
    }

    public static void d(AtomicBoolean initialized, boolean expected) {
        if (initialized.get() != expected) {
            throw new IllegalStateException(expected ? "Renderer is not initialized" : "Renderer is already initialized");
        }
    }

    public static void c(Thread glThread) {
        if (glThread != Thread.currentThread()) {
            throw new IllegalStateException("Not on the GL thread");
        }
    }
}
