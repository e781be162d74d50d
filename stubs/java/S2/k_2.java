// Stand-in for Kotlin's collection functions (kotlin-stdlib): joinToString, sorted and toList.
package S2;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class k_2 {
    private k_2() {
    }

    /** joinToString; prefix, postfix and transform take their defaults when null, as the mask says. */
    public static String p(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
            f3.l_2 transform, int mask) {
        return CollectionsKt.joinToString(iterable, separator, prefix == null ? "" : prefix,
                postfix == null ? "" : postfix, -1, "...", transform);
    }

    public static List t(Iterable iterable) {
        return CollectionsKt.sorted(iterable);
    }

    public static List w(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }
}
