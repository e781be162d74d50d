// Stand-in for the camera library (not served here): the GL renderer (a device, not rebuilt here): a tells it is initialized, c is its GL thread, l
// its input format, m the dynamic range it was set up for; l(m) switches its shader program, which
// here only counts the switches. b runs work on the GL executor, or the failure action when it refuses.
package Z;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class e_2 {
    public final AtomicBoolean a = new AtomicBoolean();
    public Thread c;
    public a0.f_2 l = a0.f_2.DEFAULT;
    public Object m;
    public int programSwitches;
    private final Executor glExecutor;

    public e_2(Executor glExecutor) {
        this.glExecutor = glExecutor;
    }

    public void l(Object dynamicRange) {
        programSwitches++;
    }

    public void b(Runnable work, Runnable onFailure) {
        try {
            glExecutor.execute(work);
        } catch (RejectedExecutionException e) {
            onFailure.run();
        }
    }
}
