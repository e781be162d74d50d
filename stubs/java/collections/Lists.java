// Stand-in for Kotlin's listOfNotNull (kotlin-stdlib): the non-null elements, in order.
package collections;

import java.util.ArrayList;

public final class Lists {
    private Lists() {
    }

    public static ArrayList nonNullList(Object[] elements) {
        return (ArrayList) kotlin.collections.ArraysKt.filterNotNullTo(elements, new ArrayList());
    }
}
