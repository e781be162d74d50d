// Stand-in for Kotlin's EmptyMap (kotlin-stdlib): R is the shared empty map.
package S2;

import java.util.Map;

public final class t_2 {
    public static final Map R = kotlin.collections.MapsKt.emptyMap();

    private t_2() {
    }
}
