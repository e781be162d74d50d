// Stand-in for Kotlin's mapOf(vararg pairs) (kotlin-stdlib).
package S2;

import java.util.Map;

import kotlin.Pair;

public final class v_2 {
    private v_2() {
    }

    public static Map e(R2.f_2[] pairs) {
        Pair[] kotlinPairs = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            kotlinPairs[i] = new Pair(pairs[i].first, pairs[i].second);
        }
        return kotlin.collections.MapsKt.mapOf(kotlinPairs);
    }
}
