// Stand-in for Kotlin's collectionSizeOrDefault (kotlin-stdlib), under the name MainActivity uses.
package collections;

public final class Iterables {
    private Iterables() {
    }

    public static int sizeOrDefault(Iterable iterable) {
        return S2.m_2.g(iterable);
    }
}
