// Stand-in for kotlinx-coroutines' Job, as compiled code names it; O is invokeOnCompletion.
package q3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface m0 {
    Object O(Function1<Throwable, Unit> handler);
}
