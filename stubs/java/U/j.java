// Stand-in for the futures library's completion handler (not served here), kind 3: when the
// coroutine job ends, its value, failure or cancellation goes to the completer.
package U;

import h0.h_2;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Deferred;

public final class j implements Function1<Throwable, Unit> {
    private final h_2 completer;
    private final Deferred<?> job;

    public j(h_2 completer, int kind, Deferred<?> job) {
        this.completer = completer;
        this.job = job;
    }

    @Override
    public Unit invoke(Throwable cause) {
        if (cause == null) {
            completer.set(job.getCompleted());
        } else if (cause instanceof CancellationException) {
            completer.setCancelled();
        } else {
            completer.setException(cause);
        }
        return Unit.INSTANCE;
    }
}
