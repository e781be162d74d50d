// Stand-in for Kotlin's Function1 (kotlin-stdlib), whose invoke is g(Object). It is a kotlin Function1
// too, so Kotlin code takes it as a joinToString transform.
package f3;

import kotlin.jvm.functions.Function1;

public interface l_2 extends Function1<Object, CharSequence> {
    Object g(Object value);

    @Override
    default CharSequence invoke(Object value) {
        return (CharSequence) g(value);
    }
}
