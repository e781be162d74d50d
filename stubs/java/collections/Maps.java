// Stand-in for Kotlin's mapOf(vararg pairs) (kotlin-stdlib), under the name MainActivity uses.
package collections;

import java.util.Map;

import core.KeyValue;

public final class Maps {
    private Maps() {
    }

    public static Map mapOfEntries(KeyValue[] entries) {
        return S2.v_2.e(entries);
    }
}
