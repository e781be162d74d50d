// Stand-in for Kotlin's string functions (kotlin-stdlib): isBlank and take.
package o3;

import kotlin.text.StringsKt;

public final class b_2 {
    private b_2() {
    }

    public static boolean f(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** The first limit characters of text. */
    public static String j(int limit, String text) {
        return StringsKt.take(text, limit);
    }
}
