// Stand-in for Kotlin's EmptyList (kotlin-stdlib): R is the shared empty list.
package S2;

import java.util.List;

public final class s_2 {
    public static final List R = kotlin.collections.CollectionsKt.emptyList();

    private s_2() {
    }
}
