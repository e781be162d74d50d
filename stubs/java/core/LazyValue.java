// Stand-in for Kotlin's lazy (kotlin-stdlib): the initializer runs once, on the first getValue.
package core;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class LazyValue {
    private final Lazy lazy;

    public LazyValue(f3.a_2 initializer) {
        this.lazy = LazyKt.lazy(initializer::a);
    }

    public Object getValue() {
        return lazy.getValue();
    }
}
