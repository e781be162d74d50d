// Stand-in for the string-concatenation helper that compiled Kotlin calls: a builder holding both strings.
package strings;

public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder concat(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
}
