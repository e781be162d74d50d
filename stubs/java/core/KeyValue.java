// Stand-in for Kotlin's Pair (kotlin-stdlib), under the name MainActivity uses.
package core;

public final class KeyValue extends R2.f_2 {
    public KeyValue(Object key, Object value) {
        super(key, value);
    }
}
