// Stand-in for Kotlin's isBlank (kotlin-stdlib), under the name MainActivity uses.
package text;

public final class TextChecks {
    private TextChecks() {
    }

    public static boolean isBlank(String text) {
        return o3.b_2.f(text);
    }
}
