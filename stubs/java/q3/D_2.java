// Stand-in for kotlinx-coroutines' Deferred, as compiled code names it; hands on to a real Deferred.
package q3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Deferred;

public final class D_2 implements m0 {
    public final Deferred<?> deferred;

    public D_2(Deferred<?> deferred) {
        this.deferred = deferred;
    }

    @Override
    public Object O(Function1<Throwable, Unit> handler) {
        return deferred.invokeOnCompletion(handler);
    }
}
