// Stand-in for Kotlin's collectionSizeOrDefault (kotlin-stdlib): the size of a collection, else 10.
package S2;

public final class m_2 {
    private m_2() {
    }

    public static int g(Iterable iterable) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
