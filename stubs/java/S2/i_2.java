// Stand-in for Kotlin's Array.asList (kotlin-stdlib).
package S2;

import java.util.List;

public final class i_2 {
    private i_2() {
    }

    public static List j(Object[] elements) {
        return kotlin.collections.ArraysKt.asList(elements);
    }
}
