// Stand-in for Kotlin's listOf (kotlin-stdlib).
package S2;

import java.util.List;

public final class l_2 {
    private l_2() {
    }

    public static List d(Object[] elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }
}
