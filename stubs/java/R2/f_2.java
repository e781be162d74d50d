// Stand-in for Kotlin's Pair (kotlin-stdlib); S2.v_2 hands it on as a kotlin.Pair.
package R2;

public class f_2 {
    public final Object first;
    public final Object second;

    public f_2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
